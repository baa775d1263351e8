package com.amazon.soter.device.sdk.apis

import android.content.Context
import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.device.sdk.auth.AuthProviderInterface
import com.amazon.soter.device.sdk.auth.OAuthProvider
import com.amazon.soter.device.sdk.model.SoterApplicationContext
import com.amazon.soter.device.sdk.model.SoterScenarioEvaluationRequest
import com.amazon.soter.device.sdk.policy.AppContextResourcePolicyFetcher
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.scenario.DenyOverridesScenarioEvaluator
import com.amazon.soter.scenario.ScenarioEvaluator

/**
 * A class which can be instantiated by an SDK Consumer
 * to create a PolicyEvaluator instance. This "PolicyEvaluator" can be then
 * used by the SDK consumer to evaluate a policy for a given context, to get
 * the evaluation result (ALLOW/DENY).
 *
 * Example usage:
 *
 * ```
 * class MainActivity : AppCompatActivity() {
 *    val policyEvaluator = PolicyEvaluator.createWithOAuthProvider(
 *                            "sampleCustomerAccount",
 *                            applicationContext)
 *    val loginRequest = SoterEvaluationRequestInfoBuilder()
 *         .forUser(someUserId)
 *         .build()
 *
 *    val result = policyEvaluator.evaluate("samplePolicy", loginRequest)
 *    if (result.evaluationResult == EvaluationResult.ALLOW) {
 *      ...
 *    }
 * }
 * ```
 * @param accountName name of the customer account
 * @param authProvider auth provider instance to provide authenticated requests to policy servers
 * @param scenarioEvaluator scenario evaluation implementation
 */
class PolicyEvaluator private constructor(
  private val accountName: String,
  private val authProvider: AuthProviderInterface,
  private val scenarioEvaluator: ScenarioEvaluator
) : PolicyEvaluatorInterface {
  /**
   * Every public factory sets the shared application context before building an instance, so
   * policy fetching can read it.
   */
  companion object Factory {
    /**
     * This function allows creating "PolicyEvaluator"
     * instances for a particular customer account.
     *
     * @param accountName name of the customer account
     * @param authProvider auth provider instance to provide authenticated requests to policy servers
     * @param context application context interface which can be used to retrieve policies
     */
    fun create(accountName: String, authProvider: AuthProviderInterface, context: Context): PolicyEvaluator {
      // Must run before the evaluator is used, because the policy fetcher relies on this stored
      // context.
      SoterApplicationContext.setApplicationContext(context)
      // Uses deny-overrides scenario evaluation backed by policies read from the application
      // context.
      return PolicyEvaluator(
        accountName,
        authProvider,
        DenyOverridesScenarioEvaluator(AppContextResourcePolicyFetcher())
      )
    }

    /**
     * This function allows creating "PolicyEvaluator"
     * instances for a particular customer account with default OAuth provider.
     *
     * @param accountName name of the customer account
     * @param context application context interface which can be used to retrieve policies
     */
    fun createWithOAuthProvider(accountName: String, context: Context): PolicyEvaluator {
      // The OAuth provider starts with no token, so setAuthToken must be called before requests
      // are authenticated.
      return create(accountName, OAuthProvider(), context)
    }

    /**
     * This function allows creating "PolicyEvaluator"
     * instances for a particular customer account with custom
     * implementations for AuthProviderInterface and ScenarioEvaluator.
     *
     * @param accountName name of the customer account
     * @param authProvider auth provider instance to provide authenticated requests to policy servers
     * @param scenarioEvaluator scenario evaluation implementation
     * @param context application context interface which can be used to retrieve policies
     */
    internal fun createWithScenarioEvaluator(
      accountName: String,
      authProvider: AuthProviderInterface,
      scenarioEvaluator: ScenarioEvaluator,
      context: Context
    ): PolicyEvaluator {
      // Set here as well, since a custom evaluator may still depend on the shared context.
      SoterApplicationContext.setApplicationContext(context)
      return PolicyEvaluator(
        accountName,
        authProvider,
        scenarioEvaluator
      )
    }
  }

  /**
   * The account is fixed at creation, so every evaluation runs against the same customer account.
   */
  override suspend fun evaluate(
    scenarioName: String,
    soterEvaluationRequest: SoterEvaluationRequestInfo
  ): ScenarioEvaluationResult {
    return scenarioEvaluator.evaluate(accountName, scenarioName, soterEvaluationRequest)
  }

  /**
   * An empty list returns an empty list. Results match the input order one to one.
   */
  override suspend fun batchEvaluate(soterEvaluationRequests: List<SoterScenarioEvaluationRequest>): List<ScenarioEvaluationResult> {
    // Requests are evaluated one after another
    val evaluationResults = ArrayList<ScenarioEvaluationResult>()
    // Requests run in sequence, so one slow evaluation delays all later ones.
    for (soterEvalutionRequest in soterEvaluationRequests) {
      val scenarioName = soterEvalutionRequest.scenarioName
      val soterEvaluationRequestInfo = soterEvalutionRequest.soterEvaluationRequestInfo
      // An exception from any request aborts the batch, and earlier results are discarded.
      evaluationResults.add(evaluate(scenarioName, soterEvaluationRequestInfo))
    }
    return evaluationResults
  }
}
