/*
 * Carries one parsed policy or statement element as a tag plus an untyped payload, and applies it
 * to the protobuf builder being assembled. addToPolicy handles the policy-level tags and
 * addToStatement the statement-level ones. Each casts the payload according to the tag, refuses to
 * set a field the builder already holds, and rethrows any BalsaException as an unchecked
 * BalsaRuntimeException. Statements are built, and checked for an Effect, as they are added to the
 * policy. Two static helpers map principal provider names and wrap resource strings.
 */
package com.amazon.balsa.parser;

import com.amazon.balsa.error.BalsaException;
import com.amazon.balsa.error.InternalErrorException;
import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.parser.exception.BalsaRuntimeException;
import com.amazon.balsa.parser.exception.DuplicateElementException;
import com.amazon.balsa.parser.exception.MultipleStatementBlockException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.VersionParser;

import java.util.List;

public class PolicyComponent
{
    /**
     * Id, Version and Statement are handled only by addToPolicy, and the other tags only by
     * addToStatement; a tag passed to the wrong method fails with InternalErrorException.
     */
    public enum Type {
        Id, Version, Statement, Sid, Effect, Principal, PrincipalGroup, Action, Resource, Condition, PrincipalSelector, 
        ActionSelector, ResourceSelector, RequestSelector
    }

    // Can hold one of:
    //   id - String
    //   version - String which is parsed by VersionParser
    //   statement - List<Balsa.StatementBlock.Builder>
    //   sid - String
    //   effect - String, must be Allow or Deny
    //   principals - Balsa.PrincipalMapBlock
    //   principalGroups - Balsa.PrincipalGroupBlock
    //   actions - Balsa.ActionBlock
    //   resources - Balsa.ResourceBlock
    //   conditions - ConditionBlockComponent
    //   selectors - the matching Balsa selector block
    private Object object_;
    /**
     * Selects which cast is applied to object_ when the component is added.
     */
    private Type type_;

    /**
     * The payload is not checked against the tag here; a mismatch surfaces as a ClassCastException
     * only when the component is applied.
     */
    public PolicyComponent(Type type, Object object)
    {
        type_ = type;
        object_ = object;
    }

    public void addToPolicy(Balsa.PolicyBlock.Builder policyBuilder) {
        try {
            switch(type_) {
            case Id:
                // A second Id element reaches this check and throws DuplicateElementException
                // instead of overwriting the first.
                if (policyBuilder.hasId()) {
                    alreadyHasIt();
                }
                policyBuilder.setId((String) object_);
                break;
            case Version:
                if (policyBuilder.hasVersion()) {
                    alreadyHasIt();
                }
                // The version string is converted by VersionParser before it is stored.
                policyBuilder.setVersion(VersionParser.parse((String) object_));
                break;
            case Statement:
                // Any statement already present means a second Statement element; this case throws
                // MultipleStatementBlockException instead of the generic duplicate error.
                if (policyBuilder.getStatementCount() > 0) {
                    throw BalsaException.makeReadable(new MultipleStatementBlockException("Statement/policy already has instance of " + type_));
                }

                List<Balsa.StatementBlock.Builder> statements = (List<Balsa.StatementBlock.Builder>) object_;
                for (Balsa.StatementBlock.Builder statement : statements) {
                    // Statements are built and validated one at a time, so if one lacks an Effect,
                    // the statements before it have already been added to policyBuilder when the
                    // exception propagates.
                    Balsa.StatementBlock statementBlock = statement.build();
                    validateStatement(statementBlock);
                    policyBuilder.addStatement(statementBlock);
                }
                break;
            default:
                throw new InternalErrorException("Invalid policy field: " + type_);
            }
        } catch (BalsaException e) {
            // Wrap the checked BalsaException in an unchecked runtime exception
            throw new BalsaRuntimeException(e);
        }

    }

    public void addToStatement(Balsa.StatementBlock.Builder statementBuilder) {
        try {
            switch(type_) {
            case Sid:
                if (statementBuilder.hasSid()) {
                    alreadyHasIt();
                }
                statementBuilder.setSid((String) object_);
                break;
            case Effect:
                if (statementBuilder.hasEffect()) {
                    alreadyHasIt();
                }
                String effect = (String) object_;
                // Matching is case-insensitive, so "Allow" and "ALLOW" both give ALLOW, while
                // something like "Permit" throws PolicyParseException.
                if ("allow".equals(effect.toLowerCase())) {
                    statementBuilder.setEffect(Balsa.Effect.ALLOW);
                } else if ("deny".equals(effect.toLowerCase())) {
                    statementBuilder.setEffect(Balsa.Effect.DENY);
                } else {
                    throw BalsaException.makeReadable(new PolicyParseException("Invalid effect: " + effect));
                }
                break;
            case Principal:
                // Principal is rejected when either principal form is already set.
                if (statementBuilder.hasPrincipalBlock() || statementBuilder.hasPrincipalMapBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setPrincipalMapBlock((Balsa.PrincipalMapBlock) object_);
                break;
            case PrincipalSelector:
                // PrincipalSelector is rejected when a selector or either principal form is
                // already set.
                if (statementBuilder.hasPrincipalSelectorBlock() || statementBuilder.hasPrincipalBlock() || statementBuilder.hasPrincipalMapBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setPrincipalSelectorBlock((Balsa.PrincipalSelectorBlock) object_);
                break;
            case PrincipalGroup:
                if (statementBuilder.hasPrincipalGroupBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setPrincipalGroupBlock((Balsa.PrincipalGroupBlock) object_);
                break;
            case Action:
                if (statementBuilder.hasActionBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setActionBlock((Balsa.ActionBlock) object_);
                break;
            case ActionSelector:
                if (statementBuilder.hasActionSelectorBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setActionSelectorBlock((Balsa.ActionSelectorBlock) object_);
                break;
            case Resource:
                if (statementBuilder.hasResourceBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setResourceBlock((Balsa.ResourceBlock) object_);
                break;
            case ResourceSelector:
                if (statementBuilder.hasResourceSelectorBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setResourceSelectorBlock((Balsa.ResourceSelectorBlock) object_);
                break;
            case RequestSelector:
                if (statementBuilder.hasRequestSelectorBlock()) {
                    alreadyHasIt();
                }
                statementBuilder.setRequestSelectorBlock((Balsa.RequestSelectorBlock) object_);
                break;
            case Condition:
                if (statementBuilder.hasConditionBlock()) {
                    alreadyHasIt();
                }
                // The condition component is converted to a block only at this point, so all of
                // its keys and values must already be added.
                Balsa.ConditionBlock block = ((ConditionBlockComponent) object_).getConditionBlock();
                statementBuilder.setConditionBlock(block);
                break;
            default:
                throw new InternalErrorException("Invalid statement field: " + type_);
            }
        } catch (BalsaException e) {
            // Wrap the checked BalsaException in an unchecked runtime exception
            throw new BalsaRuntimeException(e);
        }
    }

    /**
     * Only the presence of Effect is required here; every other statement field may be absent.
     */
    public void validateStatement(Balsa.StatementBlock statement) throws PolicyParseException {
        // Validate the statement, verify it is correct
        if (!statement.hasEffect()) {
            throw BalsaException.makeReadable(new PolicyParseException("Effect must be explicitly available for a statement"));
        }
    }

    /**
     * Always throws; callers invoke it for the exception, whose message names the current tag.
     */
    public void alreadyHasIt() throws PolicyParseException {
        throw BalsaException.makeReadable(new DuplicateElementException("Statement/policy already has instance of " + type_));
    }

    /**
     * Case-insensitive mapping: for example "CanonicalUser" gives CANONICAL_USER and "*" gives
     * STAR. An unknown provider throws BalsaRuntimeException directly, because this static helper
     * has no checked-exception path.
     */
    public static Balsa.Provider getProvider(String type) {
        String lowerType = type.toLowerCase();
        if ("aws".equals(lowerType)) {
            return Balsa.Provider.AWS;
        } else if ("service".equals(lowerType)) {
            return Balsa.Provider.SERVICE;
        } else if (JacksonTokenSource.STAR_STRING.equals(lowerType)) {
            return Balsa.Provider.STAR;
        } else if ("canonicaluser".equals(lowerType)) {
            return Balsa.Provider.CANONICAL_USER;
        } else if ("federated".equals(lowerType)) {
            return Balsa.Provider.FEDERATED;
        } else {
            throw new BalsaRuntimeException(BalsaException.makeReadable(new PolicyParseException("Unknown principal provider: " + type)));
        }
    }

    // Convenience method for converting Strings to Balsa.ResourceValue.
    public static Balsa.ResourceValue getResourceValue(String value) {
        // The result is always typed STRING, with the value stored unchanged.
        Balsa.ResourceValue.Builder resourceValueBuilder = Balsa.ResourceValue.newBuilder();
        resourceValueBuilder.setType(Balsa.ResourceValue.ResourceType.STRING);
        resourceValueBuilder.setString(value);
        return resourceValueBuilder.build();
    }
}
