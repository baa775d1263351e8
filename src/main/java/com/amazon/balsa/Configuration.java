/*
 * Maps each policy condition type and principal provider to the matcher object that evaluates it.
 * A static initializer fills three EnumMaps with default matcher instances, which are shared by
 * every caller. The public add methods record matcher classes in ConcurrentHashMaps. Each getter
 * first checks the default map and returns the shared instance. Otherwise it builds a new instance
 * of the registered class through its no-argument constructor, and turns any failure into a
 * PolicyEvaluationException. Because defaults are checked first, registering a class for a type or
 * provider that already has a default never changes what the getters return.
 */
package com.amazon.balsa;

import com.amazon.balsa.engine.matcher.ConditionMatcher;
import com.amazon.balsa.engine.matcher.PrincipalGroupMatcher;
import com.amazon.balsa.engine.matcher.PrincipalMatcher;
import com.amazon.balsa.engine.matcher.conditions.ARNConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.BinaryConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.BoolConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.DateConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.IPConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.NullConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.NumericConditionMatcher;
import com.amazon.balsa.engine.matcher.conditions.StringConditionMatcher;
import com.amazon.balsa.engine.matcher.principals.AWSPrincipalGroupMatcher;
import com.amazon.balsa.engine.matcher.principals.AWSPrincipalMatcher;
import com.amazon.balsa.engine.matcher.principals.CanonicalPrincipalMatcher;
import com.amazon.balsa.engine.matcher.principals.FederatedPrincipalMatcher;
import com.amazon.balsa.engine.matcher.principals.WildcardPrincipalMatcher;
import com.amazon.balsa.error.PolicyEvaluationException;
import com.amazon.balsa.proto.Balsa.ConditionType;
import com.amazon.balsa.proto.Balsa.Provider;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Configuration {
    /**
     * Each use is guarded by isDebugEnabled, so the message strings are only built when debug
     * logging is on.
     */
    private static Log log_ = LogFactory.getLog(Configuration.class);

    /**
     * Written only by the private addConditionMatcher overload and the static block, so these maps
     * are filled once during class initialization and only read after that.
     */
    private static final Map<ConditionType, ConditionMatcher> DEFAULT_CONDITION_MATCHERS = new EnumMap<>(ConditionType.class);
    private static final Map<Provider, PrincipalMatcher> DEFAULT_PRINCIPAL_MATCHERS = new EnumMap<>(Provider.class);
    private static final Map<Provider, PrincipalGroupMatcher> DEFAULT_PRINCIPAL_GROUP_MATCHERS = new EnumMap<>(Provider.class);
    
    /**
     * Holds classes, not instances, and is read by the getters alongside concurrent registrations.
     * A second registration for the same key replaces the first, and ConcurrentHashMap rejects a
     * null key or class with a NullPointerException.
     */
    private static Map<ConditionType, Class<ConditionMatcher>> ADDED_CONDITION_MATCHERS = new ConcurrentHashMap<ConditionType, Class<ConditionMatcher>>();
    private static Map<Provider, Class<PrincipalMatcher>> ADDED_PRINCIPAL_MATCHERS = new ConcurrentHashMap<Provider, Class<PrincipalMatcher>>();
    private static Map<Provider, Class<PrincipalGroupMatcher>> ADDED_PRINCIPAL_GROUP_MATCHERS = new ConcurrentHashMap<Provider, Class<PrincipalGroupMatcher>>();

    static {
        DEFAULT_PRINCIPAL_MATCHERS.put(Provider.STAR, new WildcardPrincipalMatcher());
        DEFAULT_PRINCIPAL_MATCHERS.put(Provider.AWS, new AWSPrincipalMatcher());
        DEFAULT_PRINCIPAL_MATCHERS.put(Provider.FEDERATED, new FederatedPrincipalMatcher());
        DEFAULT_PRINCIPAL_MATCHERS.put(Provider.CANONICAL_USER, new CanonicalPrincipalMatcher());

        // Only AWS has a default group matcher, so a group lookup for any other provider needs
        // addPrincipalGroupProvider first or it throws.
        DEFAULT_PRINCIPAL_GROUP_MATCHERS.put(Provider.AWS, new AWSPrincipalGroupMatcher());

        // Passing an instance selects the private overload, which fills
        // DEFAULT_CONDITION_MATCHERS. The one BinaryConditionMatcher object then serves all four
        // listed types, and the same pattern holds for each call below.
        addConditionMatcher(new ConditionType[] { ConditionType.BINARY_EQUALS, 
                ConditionType.BINARY_EQUALS_IF_EXISTS,
                ConditionType.BINARY_NOT_EQUALS, 
                ConditionType.BINARY_NOT_EQUALS_IF_EXISTS }, new BinaryConditionMatcher());

        addConditionMatcher(new ConditionType[] { ConditionType.IP_ADDRESS, 
                ConditionType.IP_ADDRESS_IF_EXISTS,
                ConditionType.NOT_IP_ADDRESS, 
                ConditionType.NOT_IP_ADDRESS_IF_EXISTS }, new IPConditionMatcher());
        
        addConditionMatcher(new ConditionType[] { ConditionType.NULL }, new NullConditionMatcher());

        addConditionMatcher(new ConditionType[] { ConditionType.DATE_EQUALS, 
                ConditionType.DATE_NOT_EQUALS,
                ConditionType.DATE_EQUALS_IF_EXISTS, 
                ConditionType.DATE_NOT_EQUALS_IF_EXISTS,
                ConditionType.DATE_GREATER_THAN, 
                ConditionType.DATE_GREATER_THAN_IF_EXISTS,
                ConditionType.DATE_GREATER_THAN_EQUALS, 
                ConditionType.DATE_GREATER_THAN_EQUALS_IF_EXISTS, 
                ConditionType.DATE_LESS_THAN, 
                ConditionType.DATE_LESS_THAN_IF_EXISTS,
                ConditionType.DATE_LESS_THAN_EQUALS,
                ConditionType.DATE_LESS_THAN_EQUALS_IF_EXISTS
        }, new DateConditionMatcher());

        addConditionMatcher(new ConditionType[] { ConditionType.NUMERIC_EQUALS, 
                ConditionType.NUMERIC_NOT_EQUALS,
                ConditionType.NUMERIC_NOT_EQUALS_IF_EXISTS, 
                ConditionType.NUMERIC_EQUALS_IF_EXISTS,
                ConditionType.NUMERIC_GREATER_THAN, 
                ConditionType.NUMERIC_GREATER_THAN_IF_EXISTS,
                ConditionType.NUMERIC_GREATER_THAN_EQUALS, 
                ConditionType.NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS, 
                ConditionType.NUMERIC_LESS_THAN, 
                ConditionType.NUMERIC_LESS_THAN_IF_EXISTS,
                ConditionType.NUMERIC_LESS_THAN_EQUALS, 
                ConditionType.NUMERIC_LESS_THAN_EQUALS_IF_EXISTS }, new NumericConditionMatcher());

        addConditionMatcher(new ConditionType[] { ConditionType.STRING_EQUALS, 
                ConditionType.STRING_EQUALS_IF_EXISTS,
                ConditionType.STRING_EQUALS_IGNORE_CASE, 
                ConditionType.STRING_EQUALS_IGNORE_CASE_IF_EXISTS,
                ConditionType.STRING_LIKE, 
                ConditionType.STRING_LIKE_IF_EXISTS,
                ConditionType.STRING_NOT_LIKE,
                ConditionType.STRING_NOT_LIKE_IF_EXISTS,
                ConditionType.STRING_NOT_EQUALS,
                ConditionType.STRING_NOT_EQUALS_IF_EXISTS,
                ConditionType.STRING_NOT_EQUALS_IGNORE_CASE,
                ConditionType.STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS }, new StringConditionMatcher());

        addConditionMatcher(new ConditionType[] { ConditionType.ARN_EQUALS, 
                ConditionType.ARN_EQUALS_IF_EXISTS, 
                ConditionType.ARN_LIKE,
                ConditionType.ARN_LIKE_IF_EXISTS, 
                ConditionType.ARN_NOT_LIKE,
                ConditionType.ARN_NOT_LIKE_IF_EXISTS, 
                ConditionType.ARN_NOT_EQUALS,
                ConditionType.ARN_NOT_EQUALS_IF_EXISTS }, new ARNConditionMatcher());

        addConditionMatcher(new ConditionType[] { ConditionType.BOOL, 
                ConditionType.BOOL_IF_EXISTS }, new BoolConditionMatcher());

    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    private Configuration() {

    }

    /**
     * The unchecked cast only drops the wildcard so the class fits the map's value type. A
     * registration for STAR, AWS, FEDERATED or CANONICAL_USER is shadowed by the defaults and
     * never reached.
     */
    public static void addPrincipalProvider(Provider providerType, Class<? extends PrincipalMatcher> 
        principalMatcher)  {
        if(log_.isDebugEnabled()) {
            log_.debug("Adding principal provider: " + providerType);
        }
        ADDED_PRINCIPAL_MATCHERS.put(providerType, (Class<PrincipalMatcher>) principalMatcher);
    }
    
    /**
     * Shadowed only for AWS, the one provider with a default group matcher. Any other provider's
     * class is instantiated on each lookup.
     */
    public static void addPrincipalGroupProvider(Provider providerType,
            Class<? extends PrincipalGroupMatcher> principalGroupMatcher) {
        if(log_.isDebugEnabled()) {
            log_.debug("Adding principal group provider: " + providerType);
        }
        ADDED_PRINCIPAL_GROUP_MATCHERS.put(providerType, (Class<PrincipalGroupMatcher>) principalGroupMatcher);
    }
    
    /**
     * Maps every listed type to the same class, and an empty array registers nothing. Types
     * already covered by a default, for example STRING_EQUALS, keep the built-in matcher.
     */
    public static void addConditionMatcher(ConditionType[] conditionTypes, Class<? extends ConditionMatcher> 
            matcherClass) {
        if(log_.isDebugEnabled()) {
            log_.debug("Adding Conditions : " + Arrays.toString(conditionTypes));
        }
        for(ConditionType conditionType : conditionTypes) {
            ADDED_CONDITION_MATCHERS.put(conditionType, (Class<ConditionMatcher>)matcherClass);
        }
    }

    private static void addConditionMatcher(ConditionType[] conditionTypes, ConditionMatcher matcher) {
        if(log_.isDebugEnabled()) {
            log_.debug("Adding Conditions : " + Arrays.toString(conditionTypes));
        }
        for(ConditionType conditionType : conditionTypes) {
            DEFAULT_CONDITION_MATCHERS.put(conditionType, matcher);
        }
    }

    /**
     * Example: NULL returns the shared NullConditionMatcher. A type with only a registered class
     * gets a fresh, uncached instance on every call. A type found in neither map is logged and
     * then rejected. A null type passes the EnumMap lookup but makes the ConcurrentHashMap lookup
     * throw a NullPointerException.
     */
    public static ConditionMatcher getMatcherForConditionType(final ConditionType conditionType) throws PolicyEvaluationException {
        ConditionMatcher matcher = DEFAULT_CONDITION_MATCHERS.get(conditionType);
        if(matcher != null) {
            return matcher;
        }
        
        Class<ConditionMatcher> matcherClass = ADDED_CONDITION_MATCHERS.get(conditionType);
        if(matcherClass == null) {
            // Both maps are dumped before throwing so the debug log shows every key actually
            // loaded.
            dumpLoadedData(DEFAULT_CONDITION_MATCHERS);
            dumpLoadedData(ADDED_CONDITION_MATCHERS);
            throw new PolicyEvaluationException("Class not found for condition matcher type " + conditionType.name());
        }
        
        try {
            // Class.newInstance needs an accessible no-argument constructor. An abstract class or
            // a missing constructor raises InstantiationException, and an inaccessible one raises
            // IllegalAccessException.
            return matcherClass.newInstance();
        } catch(InstantiationException ie){
            throw new PolicyEvaluationException("Could not instantiate matcher for " + conditionType.name(), ie);
        } catch(IllegalAccessException iae){
            throw new PolicyEvaluationException("Could not initialize matcher for " + conditionType.name(), iae);
        } catch(RuntimeException rte) {
            throw new PolicyEvaluationException("Unexpected error getting matcher for " + conditionType.name(), rte);
        }
    }

    /**
     * Same lookup order as getMatcherForConditionType: the shared default for the four built-in
     * providers, otherwise a new instance of the registered class per call.
     */
    public static PrincipalMatcher getPrincipalMatcherForProvider(final Provider provider) throws PolicyEvaluationException {
        PrincipalMatcher matcher = DEFAULT_PRINCIPAL_MATCHERS.get(provider);
        if(matcher != null) {
            return matcher;
        }
        
        Class<PrincipalMatcher> matcherClass = ADDED_PRINCIPAL_MATCHERS.get(provider);
        if( matcherClass == null) {
            dumpLoadedData(DEFAULT_PRINCIPAL_MATCHERS);
            dumpLoadedData(ADDED_PRINCIPAL_MATCHERS);
            throw new PolicyEvaluationException("Class not found for principal matcher type " + provider.name());
        }
        
        try {
            return matcherClass.newInstance();
        } catch(InstantiationException ie){
            throw new PolicyEvaluationException("Could not instantiate matcher for " + provider.name(), ie);
        } catch(IllegalAccessException iae){
            throw new PolicyEvaluationException("Could not initialize matcher for " + provider.name(), iae);
        } catch(RuntimeException rte) {
            throw new PolicyEvaluationException("Unexpected error getting matcher for " + provider.name(), rte);
        }
    }
    
    /**
     * Same lookup order again. With only AWS among the defaults, every other provider depends on
     * ADDED_PRINCIPAL_GROUP_MATCHERS.
     */
    public static PrincipalGroupMatcher getPrincipalGroupMatcherForProvider(final Provider provider) throws PolicyEvaluationException {
        PrincipalGroupMatcher matcher = DEFAULT_PRINCIPAL_GROUP_MATCHERS.get(provider);
        if(matcher != null) {
            return matcher;
        }
        
        Class<PrincipalGroupMatcher> matcherClass = ADDED_PRINCIPAL_GROUP_MATCHERS.get(provider);
        if( matcherClass == null) {
            dumpLoadedData(DEFAULT_PRINCIPAL_GROUP_MATCHERS);
            dumpLoadedData(ADDED_PRINCIPAL_GROUP_MATCHERS);
            throw new PolicyEvaluationException("Class not found for principal group matcher type " + provider.name());
        }
        try {
            return matcherClass.newInstance();
        } catch(InstantiationException ie){
            throw new PolicyEvaluationException("Could not instantiate matcher for " + provider.name(), ie);
        } catch(IllegalAccessException iae){
            throw new PolicyEvaluationException("Could not initialize matcher for " + provider.name(), iae);
        } catch(RuntimeException rte) {
            throw new PolicyEvaluationException("Unexpected error getting matcher for " + provider.name(), rte);
        }
    }

    /**
     * Relies on the map's toString. Default maps print matcher instances and added maps print
     * classes.
     */
    private static void dumpLoadedData(Map<?, ?> map) {
        if(log_.isDebugEnabled()) {
            log_.debug("Dumping configuration: " + map.toString());
        }
    }
}
