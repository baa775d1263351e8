/*
 * Turns a token stream for a JSON-shaped access policy into protobuf builders, by recursive
 * descent with one method per grammar rule. Control starts at policy, goes down through
 * policy_component, statement_list, statement and statement_component into the leaf rules, and
 * each level passes a builder or PolicyComponent back up. Choices look at one token of lookahead,
 * and condition values look at two. The input stream, the follow stack in state and the debugMode
 * flag are shared by all rules. Every recognition error goes through reportError, and the override
 * below turns that into a BalsaRuntimeException.
 */
package com.amazon.balsa.parser;

import balsa.internal.antlr.runtime.BitSet;
import balsa.internal.antlr.runtime.EarlyExitException;
import balsa.internal.antlr.runtime.MismatchedSetException;
import balsa.internal.antlr.runtime.NoViableAltException;
import balsa.internal.antlr.runtime.Parser;
import balsa.internal.antlr.runtime.ParserRuleReturnScope;
import balsa.internal.antlr.runtime.RecognitionException;
import balsa.internal.antlr.runtime.RecognizerSharedState;
import balsa.internal.antlr.runtime.Token;
import balsa.internal.antlr.runtime.TokenStream;

import com.amazon.balsa.error.BalsaException;
import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.parser.PolicyComponent.Type;
import com.amazon.balsa.parser.exception.BalsaRuntimeException;
import com.amazon.balsa.parser.exception.BalsaWrongVersionException;
import com.amazon.balsa.parser.exception.ContradictoryInputException;
import com.amazon.balsa.proto.Balsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BalsaParser extends Parser {
    /**
     * Indexed by token type, so tokenNames[t] is the name of the constant whose value is t; for
     * example index 4 holds "ACTION_FIELD" because ACTION_FIELD is 4. The first four entries fill
     * types 0 to 3, which no constant below uses.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "ACTION_FIELD", "AWS_CAP_FIELD", "CANONICAL_USER_FIELD", "CONDITION_FIELD", "EFFECT_FIELD", "END_ARRAY", "END_OBJECT", "FEDERATED_FIELD", "FIELD_STRING", "ID_FIELD", "NOT_ACTION_FIELD", "NOT_PRINCIPAL_FIELD", "NOT_PRINCIPAL_GROUP_FIELD", "NOT_RESOURCE_FIELD", "PRINCIPAL_FIELD", "PRINCIPAL_GROUP_FIELD", "RESOURCE_FIELD", "SERVICE_FIELD", "SID_FIELD", "STAR", "START_ARRAY", "START_OBJECT", "STATEMENT_FIELD", "VALUE_FALSE", "VALUE_NUMBER_FLOAT", "VALUE_NUMBER_INT", "VALUE_STRING", "VALUE_TRUE", "VERSION_FIELD"
    };
    /**
     * Token type codes shared with the lexer. Several rules test ranges such as
     * CONDITION_FIELD..EFFECT_FIELD or NOT_ACTION_FIELD..RESOURCE_FIELD, so the values and their
     * order must stay as they are, or those range checks will accept the wrong tokens.
     */
    public static final int ACTION_FIELD=4;
    public static final int AWS_CAP_FIELD=5;
    public static final int CANONICAL_USER_FIELD=6;
    public static final int CONDITION_FIELD=7;
    public static final int EFFECT_FIELD=8;
    public static final int END_ARRAY=9;
    public static final int END_OBJECT=10;
    /**
     * EOF is -1, so it lies outside tokenNames and never falls inside any range check below.
     */
    public static final int EOF=-1;
    public static final int FEDERATED_FIELD=11;
    public static final int FIELD_STRING=12;
    public static final int ID_FIELD=13;
    public static final int NOT_ACTION_FIELD=14;
    public static final int NOT_PRINCIPAL_FIELD=15;
    public static final int NOT_PRINCIPAL_GROUP_FIELD=16;
    public static final int NOT_RESOURCE_FIELD=17;
    public static final int PRINCIPAL_FIELD=18;
    public static final int PRINCIPAL_GROUP_FIELD=19;
    public static final int RESOURCE_FIELD=20;
    public static final int SERVICE_FIELD=21;
    public static final int SID_FIELD=22;
    public static final int STAR=23;
    public static final int START_ARRAY=24;
    public static final int START_OBJECT=25;
    public static final int STATEMENT_FIELD=26;
    public static final int VALUE_FALSE=27;
    public static final int VALUE_NUMBER_FLOAT=28;
    public static final int VALUE_NUMBER_INT=29;
    public static final int VALUE_STRING=30;
    public static final int VALUE_TRUE=31;
    public static final int VERSION_FIELD=32;


        /**
         * Starts with a fresh RecognizerSharedState, so no follow stack, error flags or
         * backtracking state is carried over from another parser.
         */
        public BalsaParser(TokenStream input) {
            this(input, new RecognizerSharedState());
        }
        /**
         * Takes a shared state so a caller can reuse one recognizer state; the base Parser keeps
         * both the stream and the state for all the rule methods.
         */
        public BalsaParser(TokenStream input, RecognizerSharedState state) {
            super(input, state);
             
        }
        

    /**
     * The runtime calls this when it formats error messages, and it must stay in the same order as
     * the type constants above.
     */
    public String[] getTokenNames() { return BalsaParser.tokenNames; }
    public String getGrammarFileName() { return "/local/p4clients/pkgbuild-3GEUr/workspace/src/BalsaDeterministic/grammar/BalsaParser.g"; }


        /**
         * Replaces the runtime's print-and-continue behaviour. reportError hands each syntax error
         * here, and this method throws at once, so a parse stops at its first syntax error.
         */
        @Override
        public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
            // e.line and e.charPositionInLine come from the offending token, so the message gives
            // the line and the column of the error.
            PolicyParseException parseException = new PolicyParseException("Syntax error at position (" + e.line + "," + e.charPositionInLine + ")",e);
            throw new BalsaRuntimeException(parseException);
        }
        
        /**
         * Starts false and is read only in statement, which passes it to
         * ParserHelper.updateStatement; set it before calling policy for the value to take effect.
         */
        private boolean debugMode = false;

        /**
         * Not synchronized; a parser instance is meant to be used from one thread, as its input
         * and state fields are.
         */
        public void setDebugMode(boolean debugMode) {
        	this.debugMode = debugMode;
        }


    // $ANTLR start "policy"
    public final Balsa.PolicyBlock.Builder policy() throws RecognitionException {
        Balsa.PolicyBlock.Builder pb = null;

        PolicyComponent policy_component1 = null;


         // Top rule. It expects an object that holds one or more Id, Version or Statement members
         // and returns the builder unbuilt, so the caller can still add to it. Components go into
         // pb in the order they appear, and duplicates are not rejected here; each is passed to
         // addToPolicy as it comes.
         pb = Balsa.PolicyBlock.newBuilder(); 
        try {
            {
            // The match is given the follow set that may come after START_OBJECT, which the
            // runtime uses if it has to resync after a mismatch.
            match(input,START_OBJECT,FOLLOW_START_OBJECT_in_policy51); 
            // Counts the components matched, so the loop can tell an empty object (an error) from
            // the normal end after one or more members.
            int cnt1=0;
            loop1:
            do {
                int alt1=2;
                int LA1_0 = input.LA(1);

                // The loop goes on only while the next token can start a policy_component, which
                // means ID_FIELD, STATEMENT_FIELD or VERSION_FIELD; any other token ends the loop.
                if ( (LA1_0==ID_FIELD||LA1_0==STATEMENT_FIELD||LA1_0==VERSION_FIELD) ) {
                    alt1=1;
                }


                switch (alt1) {
            	case 1 :
            	    {
            	    // pushFollow must be paired with the state._fsp-- after the call; a missing
            	    // pop would leave stale follow sets on the stack for later error recovery.
            	    pushFollow(FOLLOW_policy_component_in_policy56);
            	    policy_component1=policy_component();

            	    state._fsp--;

            	     // Each component writes itself into the shared PolicyBlock builder, so the
            	     // order of members in the input is the order in which they are applied.
            	     policy_component1.addToPolicy(pb); 

            	    }
            	    break;

            	default :
            	    // With zero components matched (for example an empty object),
            	    // EarlyExitException is thrown and reported as a syntax error.
            	    if ( cnt1 >= 1 ) break loop1;
                        EarlyExitException eee =
                            new EarlyExitException(1, input);
                        throw eee;
                }
                cnt1++;
            } while (true);

            // The closing brace must come right after the last component; no check is made here
            // for the end of input after it.
            match(input,END_OBJECT,FOLLOW_END_OBJECT_in_policy62); 

            }

        }
        catch (RecognitionException re) {
            // reportError passes the exception to displayRecognitionError, which throws, so in
            // practice recover is not reached and pb is not returned after a syntax error.
            reportError(re);
            recover(input,re);
        }
        return pb;
    }
    // $ANTLR end "policy"


    // $ANTLR start "policy_component"
    public final PolicyComponent policy_component() throws RecognitionException {
        PolicyComponent policy_component = null;

        String id_block2 = null;

        String version_block3 = null;

        List<Balsa.StatementBlock.Builder> statement_block4 = null;


        try {
            // Picks the alternative from the one lookahead token: 1 for ID_FIELD, 2 for
            // VERSION_FIELD and 3 for STATEMENT_FIELD. The same three tokens gate the loop in
            // policy, so the default branch is hit only when this rule is called directly on other
            // input.
            int alt2=3;
            switch ( input.LA(1) ) {
            case ID_FIELD:
                {
                alt2=1;
                }
                break;
            case VERSION_FIELD:
                {
                alt2=2;
                }
                break;
            case STATEMENT_FIELD:
                {
                alt2=3;
                }
                break;
            default:
                // The decision number 2 and state 0 passed to NoViableAltException name this
                // decision in the error that is reported.
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;
            }

            switch (alt2) {
                case 1 :
                    {
                    pushFollow(FOLLOW_id_block_in_policy_component79);
                    id_block2=id_block();

                    state._fsp--;

                     // Wraps the rule result with its Type tag, so that addToPolicy knows which
                     // field of the policy to fill.
                     policy_component = new PolicyComponent(Type.Id, id_block2); 

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_version_block_in_policy_component92);
                    version_block3=version_block();

                    state._fsp--;

                     policy_component = new PolicyComponent(Type.Version, version_block3); 

                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_statement_block_in_policy_component105);
                    statement_block4=statement_block();

                    state._fsp--;

                     // The Statement variant carries a whole list of statement builders, because a
                     // single Statement member can hold one statement or an array of them.
                     policy_component = new PolicyComponent(Type.Statement, statement_block4); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return policy_component;
    }
    // $ANTLR end "policy_component"


    // $ANTLR start "version_block"
    public final String version_block() throws RecognitionException {
        String version_string = null;

        Token v=null;

        try {
            {
            // Requires the version value to be a plain VALUE_STRING token; STAR is not accepted
            // here, unlike in id_block.
            match(input,VERSION_FIELD,FOLLOW_VERSION_FIELD_in_version_block124); 
            v=(Token)match(input,VALUE_STRING,FOLLOW_VALUE_STRING_in_version_block128); 

                  // When ParserHelper.isSelectorVersion accepts the token text,
                  // BalsaWrongVersionException is thrown and no version string is returned.
                  if (ParserHelper.isSelectorVersion((v!=null?v.getText():null))) {
                      throw new BalsaWrongVersionException();
                  } else {
                      // The version value is the raw token text, as the lexer produced it.
                      version_string = (v!=null?v.getText():null); 
                  }
                

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return version_string;
    }
    // $ANTLR end "version_block"


    // $ANTLR start "id_block"
    public final String id_block() throws RecognitionException {
        String id = null;

        BalsaParser.string_return id_string = null;


        try {
            {
            // The Id value goes through the string rule, so either a VALUE_STRING or a STAR token
            // is accepted.
            match(input,ID_FIELD,FOLLOW_ID_FIELD_in_id_block154); 
            pushFollow(FOLLOW_string_in_id_block158);
            id_string=string();

            state._fsp--;

             // input.toString(start, stop) rebuilds the text of the tokens that string consumed;
             // since string consumes exactly one token, this is that token's text.
             id = (id_string!=null?input.toString(id_string.start,id_string.stop):null); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);

    		// This catch block differs from sid_block in one way: after a reported and recovered
    		// error, the Id falls back to an empty string, not null.
    		id = "";
        }
        return id;
    }
    // $ANTLR end "id_block"


    // $ANTLR start "statement_block"
    public final List<Balsa.StatementBlock.Builder> statement_block() throws RecognitionException {
        List<Balsa.StatementBlock.Builder> sb_list = null;


        // Starts as an immutable empty list, so if the parse fails before statement_list returns,
        // the caller gets an empty list rather than null.
        sb_list = Collections.emptyList();
        try {
            {
            match(input,STATEMENT_FIELD,FOLLOW_STATEMENT_FIELD_in_statement_block178); 
            // STATEMENT_FIELD is followed by either a single statement object or an array of them;
            // statement_list makes that choice.
            pushFollow(FOLLOW_statement_list_in_statement_block180);
            sb_list=statement_list();

            state._fsp--;


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return sb_list;
    }
    // $ANTLR end "statement_block"


    // $ANTLR start "statement_list"
    public final List<Balsa.StatementBlock.Builder> statement_list() throws RecognitionException {
        List<Balsa.StatementBlock.Builder> sb_list = null;

        Balsa.StatementBlock.Builder statement5 = null;

        Balsa.StatementBlock.Builder statement6 = null;


         // A new mutable list is made on each call, and both alternatives append to it; a single
         // object gives a list of size one.
         sb_list = new ArrayList<Balsa.StatementBlock.Builder>(); 
        try {
            int alt4=2;
            int LA4_0 = input.LA(1);

            // START_OBJECT means a single statement and START_ARRAY means an array of statements.
            // Any other token, such as a string, is a syntax error.
            if ( (LA4_0==START_OBJECT) ) {
                alt4=1;
            }
            else if ( (LA4_0==START_ARRAY) ) {
                alt4=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 4, 0, input);

                throw nvae;
            }
            switch (alt4) {
                case 1 :
                    {
                    pushFollow(FOLLOW_statement_in_statement_list202);
                    statement5=statement();

                    state._fsp--;

                     sb_list.add(statement5); 

                    }
                    break;
                case 2 :
                    {
                    // In the array form, each element must itself be a statement object; an array
                    // of strings or numbers fails at the lookahead below.
                    match(input,START_ARRAY,FOLLOW_START_ARRAY_in_statement_list209); 
                    int cnt3=0;
                    loop3:
                    do {
                        int alt3=2;
                        int LA3_0 = input.LA(1);

                        if ( (LA3_0==START_OBJECT) ) {
                            alt3=1;
                        }


                        switch (alt3) {
                    	case 1 :
                    	    {
                    	    pushFollow(FOLLOW_statement_in_statement_list214);
                    	    statement6=statement();

                    	    state._fsp--;

                    	     sb_list.add(statement6); 

                    	    }
                    	    break;

                    	default :
                    	    // An empty array "[]" gives zero statements and raises
                    	    // EarlyExitException, so a statement array must hold at least one
                    	    // statement.
                    	    if ( cnt3 >= 1 ) break loop3;
                                EarlyExitException eee =
                                    new EarlyExitException(3, input);
                                throw eee;
                        }
                        cnt3++;
                    } while (true);

                    // The array closes right after the last statement object, so a trailing
                    // non-object element is reported at this match.
                    match(input,END_ARRAY,FOLLOW_END_ARRAY_in_statement_list221); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return sb_list;
    }
    // $ANTLR end "statement_list"


    // $ANTLR start "statement"
    public final Balsa.StatementBlock.Builder statement() throws RecognitionException {
        Balsa.StatementBlock.Builder sb = null;

        PolicyComponent statement_component7 = null;


         // A fresh StatementBlock builder is made for each statement, and each component writes
         // into it through addToStatement.
         sb = Balsa.StatementBlock.newBuilder(); 
         // The token is taken before START_OBJECT is consumed, so that, paired with the one taken
         // after END_OBJECT, it brackets the whole statement in the token stream.
         Token first = ParserHelper.getLastToken(input);
        try {
            {
            // The statement body is an object whose members are matched one at a time by
            // statement_component.
            match(input,START_OBJECT,FOLLOW_START_OBJECT_in_statement247); 
            int cnt5=0;
            loop5:
            do {
                int alt5=2;
                int LA5_0 = input.LA(1);

                // Worked through the constants, this accepts ACTION_FIELD (4), CONDITION_FIELD and
                // EFFECT_FIELD (7 to 8), the seven types from NOT_ACTION_FIELD to RESOURCE_FIELD
                // (14 to 20) and SID_FIELD (22). That is the same set statement_component switches
                // on, so the two must be changed together.
                if ( (LA5_0==ACTION_FIELD||(LA5_0>=CONDITION_FIELD && LA5_0<=EFFECT_FIELD)||(LA5_0>=NOT_ACTION_FIELD && LA5_0<=RESOURCE_FIELD)||LA5_0==SID_FIELD) ) {
                    alt5=1;
                }


                switch (alt5) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_statement_component_in_statement252);
            	    statement_component7=statement_component();

            	    state._fsp--;

            	     // Components are applied in input order; whether a repeated field such as a
            	     // second Effect overwrites or adds is left to PolicyComponent.addToStatement.
            	     statement_component7.addToStatement(sb); 

            	    }
            	    break;

            	default :
            	    // An empty statement object "{}" throws EarlyExitException, so every statement
            	    // needs at least one member.
            	    if ( cnt5 >= 1 ) break loop5;
                        EarlyExitException eee =
                            new EarlyExitException(5, input);
                        throw eee;
                }
                cnt5++;
            } while (true);

            match(input,END_OBJECT,FOLLOW_END_OBJECT_in_statement258); 
             
                    // Taken only after the closing brace has matched, so a statement that fails to
                    // parse never reaches updateStatement.
                    Token last = ParserHelper.getLastToken(input);

                    // Passes the bracketing tokens and the debugMode flag to ParserHelper, which
                    // is given the builder to update after all components have been added.
                    ParserHelper.updateStatement(debugMode, sb, first, last);
                

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return sb;
    }
    // $ANTLR end "statement"


    // $ANTLR start "statement_component"
    public final PolicyComponent statement_component() throws RecognitionException {
        PolicyComponent statement_component = null;

        String sid_block8 = null;

        String effect_block9 = null;

        Balsa.PrincipalMapBlock.Builder principal_block10 = null;

        Balsa.PrincipalGroupBlock.Builder principal_group_block11 = null;

        Balsa.ActionBlock.Builder action_block12 = null;

        Balsa.ResourceBlock.Builder resource_block13 = null;

        ConditionBlockComponent condition_block14 = null;


        try {
            int alt6=7;
            // Each NOT_ variant goes to the same rule as its positive form; the sub-rule then
            // matches the field token again itself and sets IsNotType when the NOT_ form is seen.
            switch ( input.LA(1) ) {
            case SID_FIELD:
                {
                alt6=1;
                }
                break;
            case EFFECT_FIELD:
                {
                alt6=2;
                }
                break;
            case PRINCIPAL_FIELD:
            case NOT_PRINCIPAL_FIELD:
                {
                alt6=3;
                }
                break;
            case PRINCIPAL_GROUP_FIELD:
            case NOT_PRINCIPAL_GROUP_FIELD:
                {
                alt6=4;
                }
                break;
            case NOT_ACTION_FIELD:
            case ACTION_FIELD:
                {
                alt6=5;
                }
                break;
            case RESOURCE_FIELD:
            case NOT_RESOURCE_FIELD:
                {
                alt6=6;
                }
                break;
            case CONDITION_FIELD:
                {
                alt6=7;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 6, 0, input);

                throw nvae;
            }

            switch (alt6) {
                case 1 :
                    {
                    pushFollow(FOLLOW_sid_block_in_statement_component275);
                    sid_block8=sid_block();

                    state._fsp--;

                     // Sid and Effect carry plain strings, while the principal, group, action and
                     // resource rules return builders that are built here.
                     statement_component = new PolicyComponent(Type.Sid,sid_block8); 

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_effect_block_in_statement_component288);
                    effect_block9=effect_block();

                    state._fsp--;

                     statement_component = new PolicyComponent(Type.Effect, effect_block9); 

                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_principal_block_in_statement_component301);
                    principal_block10=principal_block();

                    state._fsp--;

                     // build() freezes the principal map at this point; entries added to
                     // principal_block10 later would not reach the component.
                     statement_component = new PolicyComponent(Type.Principal, principal_block10.build()); 

                    }
                    break;
                case 4 :
                    {
                    pushFollow(FOLLOW_principal_group_block_in_statement_component314);
                    principal_group_block11=principal_group_block();

                    state._fsp--;

                     // As with principals, the group builder is built here, so the component holds
                     // an immutable PrincipalGroupBlock.
                     statement_component = new PolicyComponent(Type.PrincipalGroup, principal_group_block11.build()); 

                    }
                    break;
                case 5 :
                    {
                    pushFollow(FOLLOW_action_block_in_statement_component327);
                    action_block12=action_block();

                    state._fsp--;

                     statement_component = new PolicyComponent(Type.Action,action_block12.build()); 

                    }
                    break;
                case 6 :
                    {
                    pushFollow(FOLLOW_resource_block_in_statement_component340);
                    resource_block13=resource_block();

                    state._fsp--;

                     statement_component = new PolicyComponent(Type.Resource,resource_block13.build()); 

                    }
                    break;
                case 7 :
                    {
                    pushFollow(FOLLOW_condition_block_in_statement_component353);
                    condition_block14=condition_block();

                    state._fsp--;

                     // The condition component is passed through unbuilt, since
                     // ConditionBlockComponent is not a protobuf builder.
                     statement_component = new PolicyComponent(Type.Condition, condition_block14); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return statement_component;
    }
    // $ANTLR end "statement_component"


    // $ANTLR start "sid_block"
    public final String sid_block() throws RecognitionException {
        String id = null;

        BalsaParser.string_return id_string = null;


        try {
            {
            // The Sid value goes through the string rule, so a bare STAR is accepted as well as a
            // quoted string.
            match(input,SID_FIELD,FOLLOW_SID_FIELD_in_sid_block372); 
            pushFollow(FOLLOW_string_in_sid_block376);
            id_string=string();

            state._fsp--;

             // A null id_string is mapped to null rather than an empty string; id_block is the one
             // that falls back to "".
             id = (id_string!=null?input.toString(id_string.start,id_string.stop):null); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return id;
    }
    // $ANTLR end "sid_block"


    // $ANTLR start "effect_block"
    public final String effect_block() throws RecognitionException {
        String effect_string = null;

        Token e=null;

        try {
            {
            // Effect accepts only a VALUE_STRING token; the text is returned as it stands, and
            // this rule does not check it against any set of allowed effects.
            match(input,EFFECT_FIELD,FOLLOW_EFFECT_FIELD_in_effect_block395); 
            e=(Token)match(input,VALUE_STRING,FOLLOW_VALUE_STRING_in_effect_block399); 
             effect_string = (e!=null?e.getText():null); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return effect_string;
    }
    // $ANTLR end "effect_block"


    // $ANTLR start "principal_block"
    public final Balsa.PrincipalMapBlock.Builder principal_block() throws RecognitionException {
        Balsa.PrincipalMapBlock.Builder pmb = null;

        List<String> pl = null;

        BalsaParser.principal_provider_return principal_provider15 = null;


         // Made before the try block, so the same builder is returned, whether empty or partly
         // filled, whichever path is taken.
         pmb = Balsa.PrincipalMapBlock.newBuilder();
        try {
            {
            int alt7=2;
            int LA7_0 = input.LA(1);

            if ( (LA7_0==PRINCIPAL_FIELD) ) {
                alt7=1;
            }
            else if ( (LA7_0==NOT_PRINCIPAL_FIELD) ) {
                alt7=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 7, 0, input);

                throw nvae;
            }
            switch (alt7) {
                case 1 :
                    {
                    match(input,PRINCIPAL_FIELD,FOLLOW_PRINCIPAL_FIELD_in_principal_block420); 

                    }
                    break;
                case 2 :
                    {
                    match(input,NOT_PRINCIPAL_FIELD,FOLLOW_NOT_PRINCIPAL_FIELD_in_principal_block424); 
                     // The NOT_ form is recorded only as a flag on the builder; the entries below
                     // are parsed the same way for both forms.
                     pmb.setIsNotType(true);

                    }
                    break;

            }

            int alt9=2;
            int LA9_0 = input.LA(1);

            // The value is either a bare STAR, meaning all principals, or an object that maps
            // providers to principal lists.
            if ( (LA9_0==STAR) ) {
                alt9=1;
            }
            else if ( (LA9_0==START_OBJECT) ) {
                alt9=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 9, 0, input);

                throw nvae;
            }
            switch (alt9) {
                case 1 :
                    {
                    match(input,STAR,FOLLOW_STAR_in_principal_block438); 
                    
                    			  // The bare-STAR form is stored as a single entry whose provider
                    			  // is STAR and whose only principal is "*", so later code can
                    			  // treat both forms as a list of entries.
                    			  Balsa.PrincipalMapEntry.Builder pme = Balsa.PrincipalMapEntry.newBuilder(); 
                    			  pme.setProvider(Balsa.Provider.STAR);
                    			  pme.addPrincipal("*");
                    			  pmb.addEntry(pme.build());
                                
                    }
                    break;
                case 2 :
                    {
                    // The object may be empty: unlike the statement loops, this one has no minimum
                    // count, so "{}" gives a map block with no entries.
                    match(input,START_OBJECT,FOLLOW_START_OBJECT_in_principal_block474); 
                    // zero or more provider entries until the closing END_OBJECT
                    loop8:
                    do {
                        int alt8=2;
                        int LA8_0 = input.LA(1);

                        // Worked through the constants, this accepts AWS_CAP_FIELD and
                        // CANONICAL_USER_FIELD (5 to 6), FEDERATED_FIELD (11), SERVICE_FIELD (21)
                        // and STAR (23), the same set that principal_provider consumes.
                        if ( ((LA8_0>=AWS_CAP_FIELD && LA8_0<=CANONICAL_USER_FIELD)||LA8_0==FEDERATED_FIELD||LA8_0==SERVICE_FIELD||LA8_0==STAR) ) {
                            alt8=1;
                        }


                        switch (alt8) {
                    	case 1 :
                    	    {
                    	    pushFollow(FOLLOW_principal_provider_in_principal_block498);
                    	    principal_provider15=principal_provider();

                    	    state._fsp--;

                    	     // Each provider key makes its own entry, so a provider repeated in
                    	     // the same object gives two entries rather than one merged list.
                    	     Balsa.PrincipalMapEntry.Builder pme = Balsa.PrincipalMapEntry.newBuilder(); 
                    	                                // The provider token's text is mapped to a
                    	                                // Balsa.Provider by PolicyComponent.getProvider.
                    	                                pme.setProvider(PolicyComponent.getProvider((principal_provider15!=null?input.toString(principal_provider15.start,principal_provider15.stop):null))); 
                    	                                
                    	    pushFollow(FOLLOW_string_list_in_principal_block526);
                    	    // The value is a string_list, so "p" gives one principal and
                    	    // ["p1","p2"] gives two, both kept in input order.
                    	    pl=string_list();

                    	    state._fsp--;


                    	                                for (String principal : pl) {
                    	                                	pme.addPrincipal(principal);
                    	                                }
                    	                                pmb.addEntry(pme.build());
                    	                            

                    	    }
                    	    break;

                    	default :
                    	    // Any token that cannot start a provider ends the loop, and the
                    	    // END_OBJECT match below then reports it if it is not the closing
                    	    // brace.
                    	    break loop8;
                        }
                    } while (true);

                    match(input,END_OBJECT,FOLLOW_END_OBJECT_in_principal_block565); 

                    }
                    break;

            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return pmb;
    }
    // $ANTLR end "principal_block"


    // $ANTLR start "principal_group_block"
    public final Balsa.PrincipalGroupBlock.Builder principal_group_block() throws RecognitionException {
        Balsa.PrincipalGroupBlock.Builder pgb = null;

        List<String> pl = null;

        BalsaParser.principal_provider_return principal_provider16 = null;


         // Unlike principal_block, a group block holds a single provider and a flat list of
         // groups, set straight on pgb rather than in per-provider entries.
         pgb = Balsa.PrincipalGroupBlock.newBuilder(); 
        try {
            {
            int alt10=2;
            int LA10_0 = input.LA(1);

            if ( (LA10_0==PRINCIPAL_GROUP_FIELD) ) {
                alt10=1;
            }
            else if ( (LA10_0==NOT_PRINCIPAL_GROUP_FIELD) ) {
                alt10=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 10, 0, input);

                throw nvae;
            }
            switch (alt10) {
                case 1 :
                    {
                    match(input,PRINCIPAL_GROUP_FIELD,FOLLOW_PRINCIPAL_GROUP_FIELD_in_principal_group_block594); 

                    }
                    break;
                case 2 :
                    {
                    match(input,NOT_PRINCIPAL_GROUP_FIELD,FOLLOW_NOT_PRINCIPAL_GROUP_FIELD_in_principal_group_block598); 
                     // As with principals, the NOT_ form only sets IsNotType; the value is parsed
                     // the same way.
                     pgb.setIsNotType(true);

                    }
                    break;

            }

            int alt11=2;
            int LA11_0 = input.LA(1);

            if ( (LA11_0==STAR) ) {
                alt11=1;
            }
            else if ( (LA11_0==START_OBJECT) ) {
                alt11=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 11, 0, input);

                throw nvae;
            }
            switch (alt11) {
                case 1 :
                    {
                    match(input,STAR,FOLLOW_STAR_in_principal_group_block612); 
                    
                    			  // A bare STAR sets the provider to STAR and adds the one group
                    			  // "*".
                    			  pgb.setProvider(Balsa.Provider.STAR);
                    			  pgb.addGroup("*");
                                
                    }
                    break;
                case 2 :
                    {
                    match(input,START_OBJECT,FOLLOW_START_OBJECT_in_principal_group_block627); 
                    // Exactly one provider key is allowed inside the object; a second key fails
                    // the END_OBJECT match below, and "{}" fails here because principal_provider
                    // needs a token.
                    pushFollow(FOLLOW_principal_provider_in_principal_group_block629);
                    principal_provider16=principal_provider();

                    state._fsp--;

                     // Same mapping of provider text as in principal_block, but the result sets
                     // the provider on the block itself.
                     pgb.setProvider(PolicyComponent.getProvider((principal_provider16!=null?input.toString(principal_provider16.start,principal_provider16.stop):null))); 
                    pushFollow(FOLLOW_string_list_in_principal_group_block633);
                    pl=string_list();

                    state._fsp--;

                     
                    	                 // Groups are added in input order; a bare string value
                    	                 // gives a single group.
                    	                 for (String group : pl) {
                    			              pgb.addGroup(group);
                    			          }
                                
                    match(input,END_OBJECT,FOLLOW_END_OBJECT_in_principal_group_block637); 

                    }
                    break;

            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return pgb;
    }
    // $ANTLR end "principal_group_block"

    public static class principal_provider_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "principal_provider"
    public final BalsaParser.principal_provider_return principal_provider() throws RecognitionException {
        // Returns a scope marking the start and stop tokens, so callers can read the provider's
        // text with input.toString.
        BalsaParser.principal_provider_return retval = new BalsaParser.principal_provider_return();
        // LT(1) is the token about to be consumed, which is recorded before the consume below.
        retval.start = input.LT(1);

        try {
            {
            // A set match on one token: the same five provider types that principal_block's loop
            // checks. A mismatch throws MismatchedSetException, which is reported as a syntax
            // error.
            if ( (input.LA(1)>=AWS_CAP_FIELD && input.LA(1)<=CANONICAL_USER_FIELD)||input.LA(1)==FEDERATED_FIELD||input.LA(1)==SERVICE_FIELD||input.LA(1)==STAR ) {
                input.consume();
                // Clearing errorRecovery after a good token lets the next syntax error be reported
                // instead of being suppressed.
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }


            }

            // LT(-1) is the token just consumed, so start and stop are the same single provider
            // token.
            retval.stop = input.LT(-1);

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return retval;
    }
    // $ANTLR end "principal_provider"


    // $ANTLR start "action_block"
    public final Balsa.ActionBlock.Builder action_block() throws RecognitionException {
        Balsa.ActionBlock.Builder ab = null;

        List<String> al = null;


         // Made up front, so the returned builder keeps IsNotType even if no action is added.
         ab = Balsa.ActionBlock.newBuilder(); 
        try {
            {
            int alt12=2;
            int LA12_0 = input.LA(1);

            if ( (LA12_0==ACTION_FIELD) ) {
                alt12=1;
            }
            else if ( (LA12_0==NOT_ACTION_FIELD) ) {
                alt12=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 12, 0, input);

                throw nvae;
            }
            switch (alt12) {
                case 1 :
                    {
                    match(input,ACTION_FIELD,FOLLOW_ACTION_FIELD_in_action_block685); 

                    }
                    break;
                case 2 :
                    {
                    match(input,NOT_ACTION_FIELD,FOLLOW_NOT_ACTION_FIELD_in_action_block689); 
                     // The NOT_ACTION_FIELD form sets only the flag; the value is read the same
                     // way.
                     ab.setIsNotType(true);

                    }
                    break;

            }

            pushFollow(FOLLOW_string_list_in_action_block702);
            // Actions may be a single string, STAR, or an array of them; "[]" is allowed and gives
            // an action block with no actions.
            al=string_list();

            state._fsp--;

             
                 		  // Actions are stored as the token text, in input order, and duplicates
                 		  // are kept.
                 		  for (String action : al) {
                 			  ab.addAction(action);
                 		  }
                
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return ab;
    }
    // $ANTLR end "action_block"


    // $ANTLR start "resource_block"
    public final Balsa.ResourceBlock.Builder resource_block() throws RecognitionException {
        Balsa.ResourceBlock.Builder rb = null;

        List<String> rl = null;


         // Built the same way as action_block, except that each value goes through a conversion
         // step before it is stored.
         rb = Balsa.ResourceBlock.newBuilder(); 
        try {
            {
            int alt13=2;
            int LA13_0 = input.LA(1);

            if ( (LA13_0==RESOURCE_FIELD) ) {
                alt13=1;
            }
            else if ( (LA13_0==NOT_RESOURCE_FIELD) ) {
                alt13=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 13, 0, input);

                throw nvae;
            }
            switch (alt13) {
                case 1 :
                    {
                    match(input,RESOURCE_FIELD,FOLLOW_RESOURCE_FIELD_in_resource_block721); 

                    }
                    break;
                case 2 :
                    {
                    match(input,NOT_RESOURCE_FIELD,FOLLOW_NOT_RESOURCE_FIELD_in_resource_block725); 
                     // The NOT_RESOURCE_FIELD form sets only the flag.
                     rb.setIsNotType(true);

                    }
                    break;

            }

            pushFollow(FOLLOW_string_list_in_resource_block737);
            rl=string_list();

            state._fsp--;

             
                 				for (String resource : rl) {
                  					// Each resource string goes through
                  					// PolicyComponent.getResourceValue before it is added, so the
                  					// stored form may differ from the input text.
                  					rb.addResource(PolicyComponent.getResourceValue(resource));
                 				}
                
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return rb;
    }
    // $ANTLR end "resource_block"


    // $ANTLR start "condition_block"
    public final ConditionBlockComponent condition_block() throws RecognitionException {
        ConditionBlockComponent condition_component = null;


         // One ConditionBlockComponent gathers every condition type, key and value of the
         // Condition object; condition_map writes into it in place.
         condition_component = new ConditionBlockComponent();
        try {
            {
            match(input,CONDITION_FIELD,FOLLOW_CONDITION_FIELD_in_condition_block757); 
            // The Condition value must be an object; a string or array here is a syntax error.
            match(input,START_OBJECT,FOLLOW_START_OBJECT_in_condition_block759); 
            loop14:
            do {
                int alt14=2;
                int LA14_0 = input.LA(1);

                // Each member of the Condition object starts with a FIELD_STRING type name; zero
                // members, "{}", is allowed.
                if ( (LA14_0==FIELD_STRING) ) {
                    alt14=1;
                }


                switch (alt14) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_condition_map_in_condition_block762);
            	    // condition_map returns nothing; it gathers its result by calling methods on
            	    // the shared condition_component.
            	    condition_map(condition_component);

            	    state._fsp--;


            	    }
            	    break;

            	default :
            	    break loop14;
                }
            } while (true);

            // Any token other than a FIELD_STRING or the closing brace ends the loop and is
            // reported by this match.
            match(input,END_OBJECT,FOLLOW_END_OBJECT_in_condition_block767); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return condition_component;
    }
    // $ANTLR end "condition_block"


    // $ANTLR start "condition_map"
    public final void condition_map(ConditionBlockComponent condition_component) throws RecognitionException {
        // Has no RecognitionException catch of its own, so a syntax error here passes up to
        // condition_block's catch; a BalsaException gets the handling set at the end of the
        // method.
        Token type1=null;
        Token FIELD_STRING17=null;
        List<String> sl = null;

        List<String> nl = null;

        List<String> bl = null;


        try {
            {
            type1=(Token)match(input,FIELD_STRING,FOLLOW_FIELD_STRING_in_condition_map783); 
             // The type name is registered before any of its keys, so the keys and values below
             // attach to this type; the order of newType, newKey and addValues must be kept.
             condition_component.newType((type1!=null?type1.getText():null)); 
            match(input,START_OBJECT,FOLLOW_START_OBJECT_in_condition_map795); 
            loop16:
            do {
                int alt16=2;
                int LA16_0 = input.LA(1);

                if ( (LA16_0==FIELD_STRING) ) {
                    alt16=1;
                }


                switch (alt16) {
            	case 1 :
            	    {
            	    FIELD_STRING17=(Token)match(input,FIELD_STRING,FOLLOW_FIELD_STRING_in_condition_map823); 
             // Each key is registered just before its values, which are added to the key just
             // opened.
             condition_component.newKey((FIELD_STRING17!=null?FIELD_STRING17.getText():null)); 
            	    int alt15=3;
            	    // The value kind comes from the first value token: strings and STAR go to
            	    // string_list, numbers to number_list and booleans to bool_list.
            	    switch ( input.LA(1) ) {
            	    case START_ARRAY:
            	        {
            	        // For an array, the decision uses the token after START_ARRAY: ["a", ...]
            	        // picks strings, [1, ...] numbers and [true, ...] booleans.
            	        switch ( input.LA(2) ) {
            	        case VALUE_STRING:
            	        case STAR:
            	            {
            	            alt15=1;
            	            }
            	            break;
            	        case VALUE_NUMBER_FLOAT:
            	        case VALUE_NUMBER_INT:
            	            {
            	            alt15=2;
            	            }
            	            break;
            	        case VALUE_FALSE:
            	        case VALUE_TRUE:
            	            {
            	            alt15=3;
            	            }
            	            break;
            	        // An empty array "[]" is treated as an empty string list, so the key gets
            	        // no values rather than a syntax error.
            	        case END_ARRAY:
            	            {
            	            alt15=1;
            	            }
            	            break;
            	        default:
            	            NoViableAltException nvae =
            	                new NoViableAltException("", 15, 2, input);

            	            // For an array, state 2 in the exception marks that the decision
            	            // failed on the second lookahead token, for example ["a"] where the
            	            // first element is an object.
            	            throw nvae;
            	        }

            	        }
            	        break;
            	    case VALUE_STRING:
            	    case STAR:
            	        {
            	        alt15=1;
            	        }
            	        break;
            	    case VALUE_NUMBER_FLOAT:
            	    case VALUE_NUMBER_INT:
            	        {
            	        alt15=2;
            	        }
            	        break;
            	    case VALUE_FALSE:
            	    case VALUE_TRUE:
            	        {
            	        alt15=3;
            	        }
            	        break;
            	    default:
            	        NoViableAltException nvae =
            	            new NoViableAltException("", 15, 0, input);

            	        throw nvae;
            	    }

            	    switch (alt15) {
            	        case 1 :
            	            {
            	            pushFollow(FOLLOW_string_list_in_condition_map876);
            	            sl=string_list();

            	            state._fsp--;

            	             // The whole list is added at once, so ["a","b"] gives two string
            	             // values for the key.
            	             condition_component.addValues(sl); 

            	            }
            	            break;
            	        case 2 :
            	            {
            	            pushFollow(FOLLOW_number_list_in_condition_map898);
            	            nl=number_list();

            	            state._fsp--;

            	             // Numbers are kept as their token text, so 10 and 2.5 are added as
            	             // the strings "10" and "2.5"; a mixed array such as [1,"a"] fails at
            	             // number_list's END_ARRAY match.
            	             condition_component.addValues(nl); 

            	            }
            	            break;
            	        case 3 :
            	            {
            	            pushFollow(FOLLOW_bool_list_in_condition_map920);
            	            bl=bool_list();

            	            state._fsp--;

            	             
            	                                     // Worked examples: true or [true] gives one element,
            	                                     // and addValue("true") is called; [true,false] gives
            	                                     // size 2 and is rejected. bool_list is entered only
            	                                     // when the first value is a boolean, so bl holds at
            	                                     // least one element when the parse succeeds.
            	                                     if (bl.size() > 1) {
            	                                         throw new ContradictoryInputException("Multiple boolean values not supported");
            	                                     } else { 
            	                                         condition_component.addValue(bl.get(0)); 
            	                                     }
            	                            

            	            }
            	            break;

            	    }


            	    }
            	    break;

            	default :
            	    break loop16;
                }
            } while (true);

            match(input,END_OBJECT,FOLLOW_END_OBJECT_in_condition_map961); 

            }

        }
        catch (BalsaException e) {
            // Any BalsaException thrown in the body, including from the condition_component calls,
            // is rethrown unchecked as a BalsaRuntimeException, like the syntax errors in
            // displayRecognitionError.
            throw new BalsaRuntimeException(e);
        }
    }
    // $ANTLR end "condition_map"

    public static class string_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "string"
    public final BalsaParser.string_return string() throws RecognitionException {
        // One string token, VALUE_STRING or STAR, is matched and returned as a start/stop scope,
        // so callers read its text with input.toString.
        BalsaParser.string_return retval = new BalsaParser.string_return();
        retval.start = input.LT(1);

        try {
            {
            // A set match, so STAR counts as a string wherever this rule is used: ids, sids,
            // principals, groups, actions, resources and condition values.
            if ( input.LA(1)==STAR||input.LA(1)==VALUE_STRING ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }


            }

            // LT(-1) is the token just consumed; start and stop are the same token.
            retval.stop = input.LT(-1);

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return retval;
    }
    // $ANTLR end "string"

    public static class number_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "number"
    public final BalsaParser.number_return number() throws RecognitionException {
        // Same pattern as string, for a single numeric token.
        BalsaParser.number_return retval = new BalsaParser.number_return();
        retval.start = input.LT(1);

        try {
            {
            // The range VALUE_NUMBER_FLOAT..VALUE_NUMBER_INT (28 to 29) covers both numeric kinds,
            // so integers and floats are not told apart.
            if ( (input.LA(1)>=VALUE_NUMBER_FLOAT && input.LA(1)<=VALUE_NUMBER_INT) ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }


            }

            retval.stop = input.LT(-1);

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return retval;
    }
    // $ANTLR end "number"

    public static class bool_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "bool"
    public final BalsaParser.bool_return bool() throws RecognitionException {
        // Same pattern as string, for a single true or false token.
        BalsaParser.bool_return retval = new BalsaParser.bool_return();
        retval.start = input.LT(1);

        try {
            {
            // Only the boolean token types are accepted; a quoted "true" is a VALUE_STRING and
            // does not match.
            if ( input.LA(1)==VALUE_FALSE||input.LA(1)==VALUE_TRUE ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }


            }

            retval.stop = input.LT(-1);

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return retval;
    }
    // $ANTLR end "bool"


    // $ANTLR start "string_list"
    public final List<String> string_list() throws RecognitionException {
        List<String> sl = null;

        BalsaParser.string_return str = null;
        BalsaParser.string_return string18 = null;


         // A new list is made on each call; a scalar value gives a list of one, so callers handle
         // both forms the same way.
         sl = new ArrayList<String>(); 
        try {
            int alt18=2;
            int LA18_0 = input.LA(1);

            // A bare string or STAR means one value and START_ARRAY means an array; a number,
            // boolean or object is a syntax error.
            if ( (LA18_0==STAR||LA18_0==VALUE_STRING) ) {
                alt18=1;
            }
            else if ( (LA18_0==START_ARRAY) ) {
                alt18=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 18, 0, input);

                throw nvae;
            }
            switch (alt18) {
                case 1 :
                    {
                    pushFollow(FOLLOW_string_in_string_list1021);
                    string18=string();

                    state._fsp--;

                     // The text of the single consumed token is added; a null scope would add a
                     // null element instead.
                     sl.add(string18!=null?input.toString(string18.start,string18.stop):null); 

                    }
                    break;
                case 2 :
                    {
                    match(input,START_ARRAY,FOLLOW_START_ARRAY_in_string_list1034); 
                    // The array may be empty, and the loop ends at the first token that is neither
                    // a string nor STAR.
                    loop17:
                    do {
                        int alt17=2;
                        int LA17_0 = input.LA(1);

                        if ( (LA17_0==STAR||LA17_0==VALUE_STRING) ) {
                            alt17=1;
                        }


                        switch (alt17) {
                    	case 1 :
                    	    {
                    	    pushFollow(FOLLOW_string_in_string_list1039);
                    	    str=string();

                    	    state._fsp--;

                    	     sl.add(str!=null?input.toString(str.start,str.stop):null); 

                    	    }
                    	    break;

                    	default :
                    	    break loop17;
                        }
                    } while (true);

                    // The array must close right after its last string, so a mixed array such as
                    // ["a",1] is reported at this match.
                    match(input,END_ARRAY,FOLLOW_END_ARRAY_in_string_list1045); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return sl;
    }
    // $ANTLR end "string_list"


    // $ANTLR start "number_list"
    public final List<String> number_list() throws RecognitionException {
        List<String> nl = null;

        BalsaParser.number_return str = null;
        BalsaParser.number_return number19 = null;


         // Same shape as string_list, for numbers kept as text, for example 3 becomes "3".
         nl = new ArrayList<String>(); 
        try {
            int alt20=2;
            int LA20_0 = input.LA(1);

            if ( ((LA20_0>=VALUE_NUMBER_FLOAT && LA20_0<=VALUE_NUMBER_INT)) ) {
                alt20=1;
            }
            else if ( (LA20_0==START_ARRAY) ) {
                alt20=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 20, 0, input);

                throw nvae;
            }
            switch (alt20) {
                case 1 :
                    {
                    pushFollow(FOLLOW_number_in_number_list1064);
                    number19=number();

                    state._fsp--;

                     nl.add(number19!=null?input.toString(number19.start,number19.stop):null); 

                    }
                    break;
                case 2 :
                    {
                    match(input,START_ARRAY,FOLLOW_START_ARRAY_in_number_list1077); 
                    loop19:
                    do {
                        int alt19=2;
                        int LA19_0 = input.LA(1);

                        // Zero or more numeric tokens; the condition_map decision sends "[]" to
                        // string_list, so this loop is never entered on an empty array from there.
                        if ( ((LA19_0>=VALUE_NUMBER_FLOAT && LA19_0<=VALUE_NUMBER_INT)) ) {
                            alt19=1;
                        }


                        switch (alt19) {
                    	case 1 :
                    	    {
                    	    pushFollow(FOLLOW_number_in_number_list1082);
                    	    str=number();

                    	    state._fsp--;

                    	     nl.add(str!=null?input.toString(str.start,str.stop):null); 

                    	    }
                    	    break;

                    	default :
                    	    break loop19;
                        }
                    } while (true);

                    // A non-numeric element such as a string ends the loop and then fails this
                    // match.
                    match(input,END_ARRAY,FOLLOW_END_ARRAY_in_number_list1088); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return nl;
    }
    // $ANTLR end "number_list"


    // $ANTLR start "bool_list"
    public final List<String> bool_list() throws RecognitionException {
        List<String> bl = null;

        BalsaParser.bool_return str = null;
        BalsaParser.bool_return bool20 = null;


         // Same shape as string_list, for boolean token text such as "true" or "false".
         bl = new ArrayList<String>(); 
        try {
            int alt22=2;
            int LA22_0 = input.LA(1);

            if ( (LA22_0==VALUE_FALSE||LA22_0==VALUE_TRUE) ) {
                alt22=1;
            }
            else if ( (LA22_0==START_ARRAY) ) {
                alt22=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 22, 0, input);

                throw nvae;
            }
            switch (alt22) {
                case 1 :
                    {
                    pushFollow(FOLLOW_bool_in_bool_list1107);
                    bool20=bool();

                    state._fsp--;

                     bl.add(bool20!=null?input.toString(bool20.start,bool20.stop):null); 

                    }
                    break;
                case 2 :
                    {
                    match(input,START_ARRAY,FOLLOW_START_ARRAY_in_bool_list1120); 
                    loop21:
                    do {
                        int alt21=2;
                        int LA21_0 = input.LA(1);

                        // Accepts both boolean types in any order; condition_map then rejects any
                        // list longer than one.
                        if ( (LA21_0==VALUE_FALSE||LA21_0==VALUE_TRUE) ) {
                            alt21=1;
                        }


                        switch (alt21) {
                    	case 1 :
                    	    {
                    	    pushFollow(FOLLOW_bool_in_bool_list1125);
                    	    str=bool();

                    	    state._fsp--;

                    	     bl.add(str!=null?input.toString(str.start,str.stop):null); 

                    	    }
                    	    break;

                    	default :
                    	    break loop21;
                        }
                    } while (true);

                    match(input,END_ARRAY,FOLLOW_END_ARRAY_in_bool_list1131); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return bl;
    }
    // $ANTLR end "bool_list"

    public Parser[] getDelegates() {
        // An empty array, because this grammar imports no other grammars and so delegates no
        // rules.
        return new Parser[0];
    }


 

    /**
     * Follow sets for error recovery: each one is paired with one match or pushFollow call site
     * named in the constant, and its bit positions are token type codes. The runtime reads them to
     * decide which tokens may come next when it resyncs.
     */
    public static final BitSet FOLLOW_START_OBJECT_in_policy51 = new BitSet(new long[]{0x0000000104002000L});
    public static final BitSet FOLLOW_policy_component_in_policy56 = new BitSet(new long[]{0x0000000104002400L});
    public static final BitSet FOLLOW_END_OBJECT_in_policy62 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_id_block_in_policy_component79 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_version_block_in_policy_component92 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_statement_block_in_policy_component105 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_VERSION_FIELD_in_version_block124 = new BitSet(new long[]{0x0000000040000000L});
    public static final BitSet FOLLOW_VALUE_STRING_in_version_block128 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_FIELD_in_id_block154 = new BitSet(new long[]{0x0000000040800000L});
    public static final BitSet FOLLOW_string_in_id_block158 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_STATEMENT_FIELD_in_statement_block178 = new BitSet(new long[]{0x0000000003000000L});
    public static final BitSet FOLLOW_statement_list_in_statement_block180 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_statement_in_statement_list202 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_ARRAY_in_statement_list209 = new BitSet(new long[]{0x0000000002000000L});
    public static final BitSet FOLLOW_statement_in_statement_list214 = new BitSet(new long[]{0x0000000002000200L});
    public static final BitSet FOLLOW_END_ARRAY_in_statement_list221 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_OBJECT_in_statement247 = new BitSet(new long[]{0x00000000005FC190L});
    public static final BitSet FOLLOW_statement_component_in_statement252 = new BitSet(new long[]{0x00000000005FC590L});
    public static final BitSet FOLLOW_END_OBJECT_in_statement258 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_sid_block_in_statement_component275 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_effect_block_in_statement_component288 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_principal_block_in_statement_component301 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_principal_group_block_in_statement_component314 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_action_block_in_statement_component327 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_resource_block_in_statement_component340 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_condition_block_in_statement_component353 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_SID_FIELD_in_sid_block372 = new BitSet(new long[]{0x0000000040800000L});
    public static final BitSet FOLLOW_string_in_sid_block376 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_EFFECT_FIELD_in_effect_block395 = new BitSet(new long[]{0x0000000040000000L});
    public static final BitSet FOLLOW_VALUE_STRING_in_effect_block399 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PRINCIPAL_FIELD_in_principal_block420 = new BitSet(new long[]{0x0000000002800000L});
    public static final BitSet FOLLOW_NOT_PRINCIPAL_FIELD_in_principal_block424 = new BitSet(new long[]{0x0000000002800000L});
    public static final BitSet FOLLOW_STAR_in_principal_block438 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_OBJECT_in_principal_block474 = new BitSet(new long[]{0x0000000000A00C60L});
    public static final BitSet FOLLOW_principal_provider_in_principal_block498 = new BitSet(new long[]{0x0000000041800000L});
    public static final BitSet FOLLOW_string_list_in_principal_block526 = new BitSet(new long[]{0x0000000000A00C60L});
    public static final BitSet FOLLOW_END_OBJECT_in_principal_block565 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PRINCIPAL_GROUP_FIELD_in_principal_group_block594 = new BitSet(new long[]{0x0000000002800000L});
    public static final BitSet FOLLOW_NOT_PRINCIPAL_GROUP_FIELD_in_principal_group_block598 = new BitSet(new long[]{0x0000000002800000L});
    public static final BitSet FOLLOW_STAR_in_principal_group_block612 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_OBJECT_in_principal_group_block627 = new BitSet(new long[]{0x0000000000A00860L});
    public static final BitSet FOLLOW_principal_provider_in_principal_group_block629 = new BitSet(new long[]{0x0000000041800000L});
    public static final BitSet FOLLOW_string_list_in_principal_group_block633 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_END_OBJECT_in_principal_group_block637 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ACTION_FIELD_in_action_block685 = new BitSet(new long[]{0x0000000041800000L});
    public static final BitSet FOLLOW_NOT_ACTION_FIELD_in_action_block689 = new BitSet(new long[]{0x0000000041800000L});
    public static final BitSet FOLLOW_string_list_in_action_block702 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_RESOURCE_FIELD_in_resource_block721 = new BitSet(new long[]{0x0000000041800000L});
    public static final BitSet FOLLOW_NOT_RESOURCE_FIELD_in_resource_block725 = new BitSet(new long[]{0x0000000041800000L});
    public static final BitSet FOLLOW_string_list_in_resource_block737 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_CONDITION_FIELD_in_condition_block757 = new BitSet(new long[]{0x0000000002000000L});
    public static final BitSet FOLLOW_START_OBJECT_in_condition_block759 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_condition_map_in_condition_block762 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_END_OBJECT_in_condition_block767 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FIELD_STRING_in_condition_map783 = new BitSet(new long[]{0x0000000002000000L});
    public static final BitSet FOLLOW_START_OBJECT_in_condition_map795 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_FIELD_STRING_in_condition_map823 = new BitSet(new long[]{0x00000000F9800000L});
    public static final BitSet FOLLOW_string_list_in_condition_map876 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_number_list_in_condition_map898 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_bool_list_in_condition_map920 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_END_OBJECT_in_condition_map961 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Each name has the form FOLLOW_<token or rule>_in_<rule><n>, naming the element matched and
     * the method that uses it. Renaming or reordering token types would change which tokens these
     * sets hold.
     */
    public static final BitSet FOLLOW_string_in_string_list1021 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_ARRAY_in_string_list1034 = new BitSet(new long[]{0x0000000040800200L});
    public static final BitSet FOLLOW_string_in_string_list1039 = new BitSet(new long[]{0x0000000040800200L});
    public static final BitSet FOLLOW_END_ARRAY_in_string_list1045 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_number_in_number_list1064 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_ARRAY_in_number_list1077 = new BitSet(new long[]{0x0000000030000200L});
    public static final BitSet FOLLOW_number_in_number_list1082 = new BitSet(new long[]{0x0000000030000200L});
    public static final BitSet FOLLOW_END_ARRAY_in_number_list1088 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_bool_in_bool_list1107 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_START_ARRAY_in_bool_list1120 = new BitSet(new long[]{0x0000000088000200L});
    public static final BitSet FOLLOW_bool_in_bool_list1125 = new BitSet(new long[]{0x0000000088000200L});
    public static final BitSet FOLLOW_END_ARRAY_in_bool_list1131 = new BitSet(new long[]{0x0000000000000002L});

}
