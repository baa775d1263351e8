/*
 * Holds the context maps and flags for one evaluation request and implements EvaluationRequest
 * with mutable setters. Each context map is a case-insensitive TreeMap that the setters merge into
 * rather than replace. The principal, action, request and resource contexts are passed through
 * ContextValidator first, and resource validation can be skipped. The constructors funnel into the
 * nine-argument form or copy another request; the engine uses the copy constructor to build
 * per-parent requests before setting a parent's principal context. equals and hashCode cover every
 * context map and flag.
 */
package com.amazon.balsa.engine;

import com.amazon.balsa.engine.validator.ContextValidator;
import com.amazon.balsa.error.MissingRequiredContextKeysException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EvaluationRequestImpl implements EvaluationRequest {

    private static final Log log_ = LogFactory.getLog(EvaluationRequestImpl.class);

    /**
     * Unlike the interface default, which returns true, a request built here starts with this
     * false unless it is copied from a request reporting true or set explicitly.
     */
    private static final boolean DEFAULT_MATCH_ARNS_USING_DOCUMENTED_WILDCARD_SEMANTICS = false;
    private static final boolean DEFAULT_APPLY_NEW_NOT_PRINCIPAL_SEMANTICS = false;

    private static final boolean DEFAULT_COMPARE_NOT_PRINCIPAL_SEMANTICS = false;

    /**
     * Keys compare ignoring case, so "aws:PrincipalId" and "AWS:PRINCIPALID" name one entry; a
     * later put under another spelling replaces the value but keeps the first spelling of the key.
     */
    private Map<String, Object> principalContext_ = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private Map<String, Object> actionContext_ = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private Map<String, Object> resourceContext_ = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private Map<String, Object> requestContext_ = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private Map<String, Object> legacyContext_ = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    private boolean matchArnsUsingDocumentedWildcardSemantics_ = DEFAULT_MATCH_ARNS_USING_DOCUMENTED_WILDCARD_SEMANTICS;
    private boolean applyNewNotPrincipalSemantics_ = DEFAULT_APPLY_NEW_NOT_PRINCIPAL_SEMANTICS;
    private boolean compareNotPrincipalSemantics_ = DEFAULT_COMPARE_NOT_PRINCIPAL_SEMANTICS;

    private boolean caseInsensitive_;
    private boolean skipContextValidation_;
    private boolean debugMode_;
    /**
     * Null when no parents were given; the copy constructor leaves it null, so a copied request
     * never has parents.
     */
    private List<Map<String, Object>> parentPrincipalContexts_;

    /**
     * Leaves every map empty, every flag false and no parents; only subclasses and this package
     * can call it.
     */
    protected EvaluationRequestImpl() {
        // nothing to do here
    }

    /**
     * Re-runs each context through its setter, so the source's maps are validated again and may
     * throw MissingRequiredContextKeysException. The maps belong to this object, so putting into
     * the copy leaves the source's maps unchanged, though the values are shared.
     */
    public EvaluationRequestImpl(EvaluationRequest request) throws MissingRequiredContextKeysException {
        // skipContextValidation_ must be set before setResourceContext runs, since that setter
        // reads it to decide whether to validate.
        this.caseInsensitive_ = request.isCaseInsensitive();
        this.skipContextValidation_ = request.isSkipContextValidation();

        this.setPrincipalContext(request.getPrincipalContext());
        this.setActionContext(request.getActionContext());
        this.setResourceContext(request.getResourceContext());
        this.setRequestContext(request.getRequestContext());
        this.setLegacyContext(request.getLegacyContext());

        this.debugMode_ = request.isDebugEnabled();
        this.matchArnsUsingDocumentedWildcardSemantics_ = request.matchArnsUsingDocumentedWildcardSemanticsWithinResources();
        this.applyNewNotPrincipalSemantics_ = request.applyNewNotPrincipalSemantics();
        this.compareNotPrincipalSemantics_ = request.compareNotPrincipalSemantics();
    }

    public EvaluationRequestImpl(
            Map<String,Object> principalContext,
            Map<String,Object> actionContext,
            Map<String,Object> resourceContext,
            Map<String,Object> requestContext,
            Map<String,Object> legacyContext,
            List<Map<String,Object>> parentPrincipalContexts,
            boolean caseInsensitive,
            boolean debugMode,
            boolean skipContextValidation) throws MissingRequiredContextKeysException {

        // Set first for the same reason as in the copy constructor: setResourceContext reads it.
        this.skipContextValidation_ = skipContextValidation;
        this.setPrincipalContext(principalContext);
        this.setActionContext(actionContext);
        this.setResourceContext(resourceContext);
        this.setRequestContext(requestContext);
        this.setLegacyContext(legacyContext);

        // Stored as given, not copied, unlike in setPrincipalParents, so later changes to the
        // caller's list show here.
        this.parentPrincipalContexts_ = parentPrincipalContexts;
        this.caseInsensitive_ = caseInsensitive;
        this.debugMode_ = debugMode;
    }

    public EvaluationRequestImpl(
            Map<String,Object> principalContext,
            Map<String,Object> actionContext,
            Map<String,Object> resourceContext,
            Map<String,Object> requestContext,
            List<Map<String,Object>> parentPrincipalContexts,
            boolean caseInsensitive) throws MissingRequiredContextKeysException{
        // Delegates with debugMode false; the chain then passes an empty legacy context and, last,
        // skipContextValidation false.
        this(principalContext, actionContext, resourceContext, requestContext, parentPrincipalContexts, caseInsensitive, false);
    }

    public EvaluationRequestImpl(
            Map<String,Object> principalContext,
            Map<String,Object> actionContext,
            Map<String,Object> resourceContext,
            Map<String,Object> requestContext,
            List<Map<String,Object>> parentPrincipalContexts,
            boolean caseInsensitive,
            boolean debugMode) throws MissingRequiredContextKeysException{
        // An empty legacy map is passed because setLegacyContext's putAll throws
        // NullPointerException on null.
        this(principalContext, actionContext,  resourceContext,  requestContext, Collections.EMPTY_MAP, parentPrincipalContexts, caseInsensitive, debugMode);
    }

    public EvaluationRequestImpl(
            Map<String,Object> principalContext,
            Map<String,Object> actionContext,
            Map<String,Object> resourceContext,
            Map<String,Object> requestContext,
            Map<String,Object> legacyContext,
            List<Map<String,Object>> parentPrincipalContexts,
            boolean caseInsensitive,
            boolean debugMode) throws MissingRequiredContextKeysException{
        // The resource context is always validated in this form.
        this(principalContext, actionContext,  resourceContext,  requestContext, legacyContext, parentPrincipalContexts, caseInsensitive, debugMode, false);
    }

    @Override
    public Map<String, Object> getActionContext() {
        return actionContext_;
    }

    @Override
    public Map<String, Object> getRequestContext() {
        return this.requestContext_;
    }

    @Override
    public Map<String, Object> getPrincipalContext() {
        return this.principalContext_;
    }

    @Override
    public Map<String, Object> getResourceContext() {
        return this.resourceContext_;
    }

    @Override
    public boolean isDebugEnabled() {
        return debugMode_;
    }

    @Override
    public boolean isCaseInsensitive() {
        return caseInsensitive_;
    }

    @Override
    public boolean isSkipContextValidation() {
        return skipContextValidation_;
    }

    /**
     * The string is built only when debug logging is on, which avoids running toString over every
     * map otherwise.
     */
    public void log() {
        if (log_.isDebugEnabled()) {
            log_.debug("EVALUATION REQUEST:\n" + this.toString());
        }
    }

    /**
     * Adds to the existing entries instead of clearing them; a key already present, in any letter
     * case, gets the new value.
     */
    public void setActionContext(Map<String,Object> actionContext) throws MissingRequiredContextKeysException {
        actionContext_.putAll(ContextValidator.validateActionContext(actionContext));
    }

    public void setRequestContext(Map<String,Object> requestContext) throws MissingRequiredContextKeysException {
        requestContext_.putAll(ContextValidator.validateRequestContext(requestContext));
    }

    /**
     * With validation skipped, a null map adds nothing and a non-null map is copied unchecked;
     * otherwise the map goes through ContextValidator, which may throw.
     */
    public void setResourceContext(Map<String,Object> resourceContext) throws MissingRequiredContextKeysException {
        if(skipContextValidation_ && resourceContext != null)  {
            resourceContext_.putAll(resourceContext);
        }
        if(!skipContextValidation_) {
            resourceContext_.putAll(ContextValidator.validateResourceContext(resourceContext));
        }
    }

    /**
     * Merges rather than replaces: keys from an earlier principal context stay unless the new one
     * overrides them.
     */
    public void setPrincipalContext(Map<String,Object> principalContext) throws MissingRequiredContextKeysException {
        principalContext_.putAll(ContextValidator.validatePrincipalContext(principalContext));
    }

    /**
     * Stores a shallow copy, so later adds or removals in the caller's list have no effect, though
     * the maps inside are shared; null clears the parents.
     */
    public void setPrincipalParents(List<Map<String,Object>> parentPrincipalContexts) {
        if(parentPrincipalContexts != null) {
            this.parentPrincipalContexts_ = new ArrayList<Map<String, Object>>(parentPrincipalContexts);
        } else {
            this.parentPrincipalContexts_ = null;
        }
    }

    /**
     * legacyContext must not be null, because TreeMap.putAll throws NullPointerException on it;
     * unlike the other setters, nothing validates it.
     */
    public void setLegacyContext(Map<String,Object> legacyContext) {
        legacyContext_.putAll(legacyContext);
    }

    @Override
    public boolean hasParentPrincipals() {
        // An empty list counts as no parents, even though getParentPrincipalContexts returns it as
        // non-null.
        return parentPrincipalContexts_ != null && !parentPrincipalContexts_.isEmpty();
    }

    @Override
    public List<Map<String, Object>> getParentPrincipalContexts() {
        return parentPrincipalContexts_;
    }

    /**
     * Protected, so only subclasses and this package can change debug mode after construction.
     */
    protected void setDebugMode(boolean debugMode) {
        this.debugMode_ = debugMode;
    }

    @Override
    public Map<String, Object> getLegacyContext() {
        return legacyContext_;
    }

    @Override
    public boolean matchArnsUsingDocumentedWildcardSemanticsWithinResources() {
        return matchArnsUsingDocumentedWildcardSemantics_;
    }

    public void setMatchArnsUsingDocumentedWildcardSemanticsWithinResources(boolean matchArnsUsingDocumentedWildcardSemantics) {
        this.matchArnsUsingDocumentedWildcardSemantics_ = matchArnsUsingDocumentedWildcardSemantics;
    }

    @Override
    public boolean applyNewNotPrincipalSemantics() {
        return applyNewNotPrincipalSemantics_;
    }

    public void setApplyNewNotPrincipalSemantics(boolean applyNewNotPrincipalSemantics) {
        this.applyNewNotPrincipalSemantics_ = applyNewNotPrincipalSemantics;
    }

    @Override
    public boolean compareNotPrincipalSemantics() {
        return this.compareNotPrincipalSemantics_;
    }

    public void setCompareNotPrincipalSemantics(boolean comparisonNeeded) {
        this.compareNotPrincipalSemantics_ = comparisonNeeded;
    }

    /**
     * Includes every context map, so all their values appear in the output of log().
     */
    @Override
    public String toString() {
        return "EvaluationRequestImpl [parentPrincipalContexts_=" + parentPrincipalContexts_ + ", principalContext_="
                + principalContext_ + ", actionContext_=" + actionContext_ + ", resourceContext_=" + resourceContext_
                + ", requestContext_=" + requestContext_ + ", caseInsensitive_=" + caseInsensitive_ + ", debugMode_="
                + debugMode_ + ", skipContextValidation_=" + skipContextValidation_ + ", legacyContext_=" + legacyContext_
                + ", matchArnsUsingDocumentedWildcardSemantics_" + matchArnsUsingDocumentedWildcardSemantics_
                + ", applyNewNotPrincipalSemantics_" + applyNewNotPrincipalSemantics_ + ", compareNotPrincipalSemantics_"
                + compareNotPrincipalSemantics_ + "]";
    }

    /**
     * Booleans contribute 1231 or 1237, the values Boolean.hashCode uses, and null fields
     * contribute 0; the same fields as equals are covered, so equal requests hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((actionContext_ == null) ? 0 : actionContext_.hashCode());
        result = prime * result + (caseInsensitive_ ? 1231 : 1237);
        result = prime * result + (debugMode_ ? 1231 : 1237);
        result = prime * result + (skipContextValidation_ ? 1231 : 1237);
        result = prime * result + ((parentPrincipalContexts_ == null) ? 0 : parentPrincipalContexts_.hashCode());
        result = prime * result + ((principalContext_ == null) ? 0 : principalContext_.hashCode());
        result = prime * result + ((requestContext_ == null) ? 0 : requestContext_.hashCode());
        result = prime * result + ((resourceContext_ == null) ? 0 : resourceContext_.hashCode());
        result = prime * result + ((legacyContext_ == null) ? 0 : legacyContext_.hashCode());
        result = prime * result + (matchArnsUsingDocumentedWildcardSemantics_ ? 1231 : 1237);
        result = prime * result + (applyNewNotPrincipalSemantics_ ? 1231 : 1237);
        result = prime * result + (compareNotPrincipalSemantics_ ? 1231 : 1237);
        return result;
    }

    @Override
    @SuppressWarnings({ "rawtypes" })
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so a subclass instance never equals an EvaluationRequestImpl,
        // even with identical fields.
        Class cL = obj.getClass();
        Class cR = EvaluationRequestImpl.class;
        if (cR != cL) {
            return false;
        }
        EvaluationRequestImpl other = (EvaluationRequestImpl) obj;
        if (actionContext_ == null) {
            if (other.actionContext_ != null) {
                return false;
            }
        } else if (!actionContext_.equals(other.actionContext_)) {
            return false;
        }
        if (caseInsensitive_ != other.caseInsensitive_) {
            return false;
        }
        if (debugMode_ != other.debugMode_) {
            return false;
        }
        if (skipContextValidation_ != other.skipContextValidation_) {
            return false;
        }
        if (matchArnsUsingDocumentedWildcardSemantics_ != other.matchArnsUsingDocumentedWildcardSemantics_) {
            return false;
        }
        if (applyNewNotPrincipalSemantics_ != other.applyNewNotPrincipalSemantics_) {
            return false;
        }
        if (compareNotPrincipalSemantics_ != other.compareNotPrincipalSemantics_) {
            return false;
        }
        // Parent lists compare element by element in order, so the same parents in another order
        // make two requests unequal.
        if (parentPrincipalContexts_ == null) {
            if (other.parentPrincipalContexts_ != null) {
                return false;
            }
        } else if (!parentPrincipalContexts_.equals(other.parentPrincipalContexts_)) {
            return false;
        }
        // Context maps compare by entries; since the other map also looks up keys ignoring case,
        // "Key" and "key" holding equal values match.
        if (principalContext_ == null) {
            if (other.principalContext_ != null) {
                return false;
            }
        } else if (!principalContext_.equals(other.principalContext_)) {
            return false;
        }
        if (requestContext_ == null) {
            if (other.requestContext_ != null) {
                return false;
            }
        } else if (!requestContext_.equals(other.requestContext_)) {
            return false;
        }
        if (resourceContext_ == null) {
            if (other.resourceContext_ != null) {
                return false;
            }
        } else if (!resourceContext_.equals(other.resourceContext_)) {
            return false;
        }
        if (legacyContext_ == null) {
            if (other.legacyContext_ != null) {
                return false;
            }
        } else if (!legacyContext_.equals(other.legacyContext_)) {
            return false;
        }
        return true;
    }
}
