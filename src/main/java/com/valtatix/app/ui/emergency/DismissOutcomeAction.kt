package com.valtatix.app.ui.emergency

/**
 * Each invocation asks the view model to dismiss its current outcome.
 */
private class DismissOutcomeAction(
    private val viewModel: EmergencyViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissOutcome()
}
