package com.valtatix.app.ui.emergency

/**
 * Same as DismissOutcomeAction: invoking forwards directly to dismissOutcome on the held view
 * model.
 */
private class DismissOutcomeAction2(
    private val viewModel: EmergencyViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissOutcome()
}
