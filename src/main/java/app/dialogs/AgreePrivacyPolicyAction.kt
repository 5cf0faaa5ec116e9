/*
 * A function object that a dialog button can run to record consent.
 */
package app.dialogs

/** Records the consent to the privacy policy. */
class AgreePrivacyPolicyAction(private val owner: PrivacyPolicyDialog) : () -> Unit {

    override fun invoke() {
        owner.agree()
    }
}
