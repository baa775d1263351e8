package com.amazon.balsa.engine.matcher.operators;

/**
 * List of modifiers that changes the evaluation of conditions.
 */
public enum EvaluationModifier {

    // Every value in attribute must be matched to at least one value in
    // the operator (for operators that supply a list)
    Every,

    // At least one value in attribute must be matched to at least one
    // value in the operator (for operators that supply a list)
    Any,

    // Special context modifier for use when the request is missing an
    // attribute which is targeted by the conditions
    // - evaluation is successful when the attribute does not exist by
    // all operators except Null
    IfExists,

    // Special inverter modifier to force the negation of the outcome
    // of evaluation
    None,

    /**
     * Modifier for first mode, paired with Last.
     */
    First,

    // Special context modifier for use with first/last modes
    Last,

}
