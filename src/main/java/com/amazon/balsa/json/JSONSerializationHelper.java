/*
 * Builds a Jackson ObjectMapper that writes policy messages as policy JSON by registering one
 * custom serializer per type in a single module. Writing starts at PolicyBlockSerializer. Each
 * serializer passes nested values back to the provider, which looks up the class registered here.
 * So every type reached while writing needs an entry; otherwise Jackson uses its own default
 * handling for that class.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.Version;
import balsa.internal.codehaus.jackson.map.ObjectMapper;
import balsa.internal.codehaus.jackson.map.module.SimpleModule;

import com.amazon.balsa.proto.Balsa.ActionBlock;
import com.amazon.balsa.proto.Balsa.ActionSelectorBlock;
import com.amazon.balsa.proto.Balsa.ConditionBlock;
import com.amazon.balsa.proto.Balsa.ConditionValue;
import com.amazon.balsa.proto.Balsa.PolicyBlock;
import com.amazon.balsa.proto.Balsa.PrincipalBlock;
import com.amazon.balsa.proto.Balsa.PrincipalGroupBlock;
import com.amazon.balsa.proto.Balsa.PrincipalGroupMapBlock;
import com.amazon.balsa.proto.Balsa.PrincipalGroupMapEntry;
import com.amazon.balsa.proto.Balsa.PrincipalMapBlock;
import com.amazon.balsa.proto.Balsa.PrincipalMapEntry;
import com.amazon.balsa.proto.Balsa.PrincipalSelectorBlock;
import com.amazon.balsa.proto.Balsa.RequestSelectorBlock;
import com.amazon.balsa.proto.Balsa.ResourceBlock;
import com.amazon.balsa.proto.Balsa.ResourceSelectorBlock;
import com.amazon.balsa.proto.Balsa.ResourceValue;
import com.amazon.balsa.proto.Balsa.Selector;
import com.amazon.balsa.proto.Balsa.SelectorClause;
import com.amazon.balsa.proto.Balsa.StatementBlock;

public class JSONSerializationHelper {

    /**
     * Private, so the class is used only through its static factory.
     */
    private JSONSerializationHelper() {
    }

    /**
     * Each call builds a new, independent mapper with its own module, so callers that write often
     * can keep the returned instance.
     */
    public static ObjectMapper getMapperForSerialization() {
        ObjectMapper om = new ObjectMapper();
        // The name and version only label the module for Jackson; the serializers added below are
        // what shape the output.
        SimpleModule balsaSerializerModule = new SimpleModule("custom-balsa-serializer", new Version(1, 0, 0, ""));

        balsaSerializerModule.addSerializer(PolicyBlock.class, new PolicyBlockSerializer());

        StatementBlockSerializer statementSerializer = new StatementBlockSerializer();
        balsaSerializerModule.addSerializer(StatementBlock.class, statementSerializer);

        // The selector blocks for action, principal, resource and request pass their selector to
        // the provider, which resolves to these serializers.
        balsaSerializerModule.addSerializer(Selector.class, new SelectorSerializer());
        balsaSerializerModule.addSerializer(SelectorClause.class, new SelectorClauseSerializer());

        // The map blocks write their entries through serializeAsObjectUsingDefaultSerializer, so
        // the two entry serializers below must be registered along with the blocks.
        balsaSerializerModule.addSerializer(PrincipalBlock.class, new PrincipalBlockSerializer());
        balsaSerializerModule.addSerializer(PrincipalGroupBlock.class, new PrincipalGroupBlockSerializer());
        balsaSerializerModule.addSerializer(PrincipalMapBlock.class, new PrincipalMapBlockSerializer());
        balsaSerializerModule.addSerializer(PrincipalGroupMapBlock.class, new PrincipalGroupMapBlockSerializer());
        balsaSerializerModule.addSerializer(PrincipalSelectorBlock.class, new PrincipalSelectorBlockSerializer());
        balsaSerializerModule.addSerializer(PrincipalMapEntry.class, new PrincipalMapEntrySerializer());
        balsaSerializerModule.addSerializer(PrincipalGroupMapEntry.class, new PrincipalGroupMapEntrySerializer());

        balsaSerializerModule.addSerializer(ActionBlock.class, new ActionBlockSerializer());
        balsaSerializerModule.addSerializer(ActionSelectorBlock.class, new ActionSelectorBlockSerializer());

        balsaSerializerModule.addSerializer(ResourceBlock.class, new ResourceBlockSerializer());
        balsaSerializerModule.addSerializer(ResourceSelectorBlock.class, new ResourceSelectorBlockSerializer());
        // ResourceBlockSerializer passes each resource to the provider, and this registration
        // supplies the string form.
        balsaSerializerModule.addSerializer(ResourceValue.class, new ResourceValueSerializer());

        balsaSerializerModule.addSerializer(RequestSelectorBlock.class, new RequestSelectorSerializer());

        balsaSerializerModule.addSerializer(ConditionBlock.class, new ConditionBlockSerializer());
        balsaSerializerModule.addSerializer(ConditionValue.class, new ConditionValueSerializer());
        // ConsolidatedCondition is built by ConditionBlockSerializer, not read from the policy,
        // yet it is handed to the provider, so it needs a serializer here too.
        balsaSerializerModule.addSerializer(ConsolidatedCondition.class, new ConsolidatedConditionSerializer());

        // Registering the module attaches all the serializers added above to this mapper.
        om.registerModule(balsaSerializerModule);

        return om;
    }
}
