/*
 * Turns a Soter evaluation request into a Balsa EvaluationRequestImpl by flattening each entry
 * block into a string-keyed map. getBalsaEvaluationRequest copies action entries into the action
 * map and the other three blocks into the request map through setEvaluationRequestParams.
 * setMandatoryParams then adds fixed placeholder keys, and the maps are passed to the Balsa
 * constructor.
 */
package com.amazon.soter.lorveza.adapters

import com.amazon.balsa.engine.EvaluationRequestImpl
import com.amazon.balsa.error.MissingRequiredContextKeysException
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.evaluation.types.Entry
import com.amazon.soter.lorveza.utils.BlockAdapterSimpleEntryHelper

object EvaluationRequestAdapter {
    @Throws(MissingRequiredContextKeysException::class)
    fun getBalsaEvaluationRequest(evaluationRequestInfo: SoterEvaluationRequestInfo): EvaluationRequestImpl {
        val principalBlock = evaluationRequestInfo.principalBlock
        val resourceBlock = evaluationRequestInfo.resourceBlock
        val actionBlock = evaluationRequestInfo.actionBlock
        val environmentBlock = evaluationRequestInfo.environmentBlock

        val principalMap = HashMap<String, Any>()
        val resourceMap = HashMap<String, Any>()
        val actionMap = HashMap<String, Any>()
        val requestMap = HashMap<String, Any>()
        // Nothing is ever written to this map, so Balsa receives an empty environment context.
        val environmentMap: Map<String, Any> = HashMap()

        // Principal, resource and environment entries all go into the request context
        setEvaluationRequestParams(requestMap, principalBlock)
        // A key present in more than one block keeps the value from the block written last, so
        // environment wins over resource, which wins over principal.
        setEvaluationRequestParams(requestMap, resourceBlock)
        setEvaluationRequestParams(actionMap, actionBlock)
        setEvaluationRequestParams(requestMap, environmentBlock)
        // Runs after the action block is copied, so action entries named aws:Service or aws:Name
        // are overwritten with the fixed values.
        setMandatoryParams(principalMap, resourceMap, actionMap)

        return EvaluationRequestImpl(
            principalMap, actionMap, resourceMap,
            environmentMap, requestMap, null, false, false
        )
    }

    private fun setEvaluationRequestParams(
        paramMap: MutableMap<String, Any>,
        entrySet: Set<Entry>
    ) {
        // Only the first string value of each entry is kept; an entry whose value yields no
        // strings makes the index lookup throw.
        entrySet.forEach { entry ->
            paramMap[entry.key] = BlockAdapterSimpleEntryHelper.getStringValues(entry.value)[0]
        }
    }

    // Fills the context keys Balsa requires with placeholder values
    private fun setMandatoryParams(
        principalMap: MutableMap<String, Any>,
        resourceMap: MutableMap<String, Any>,
        actionMap: MutableMap<String, Any>
    ) {
        principalMap["aws:PrincipalId"] = "default"
        principalMap["aws:PrincipalProvider"] = "default"
        principalMap["aws:PrincipalGroups"] = "default"
        principalMap["aws:Type"] = "default"
        resourceMap["aws:Region"] = "default"
        resourceMap["aws:Type"] = "default"
        resourceMap["aws:Account"] = "default"
        resourceMap["aws:ARN"] = "default"
        resourceMap["aws:Service"] = "default"
        actionMap["aws:Service"] = "Soter"
        actionMap["aws:Name"] = "aws"
    }
}
