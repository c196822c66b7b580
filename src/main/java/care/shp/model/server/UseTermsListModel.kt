/*
 * Describes a GET request to the terms list endpoint whose response holds required terms plus
 * named groups of optional terms. Each Terms keeps its current agreement flags next to a snapshot
 * of earlier values. getFilledTerms must run after loading to take that snapshot. The UI then
 * toggles items through setChecked, and parseToUpdateTermsModel turns only the changed items into
 * UseTermsUpdateModel rows. An item whose emailAgreementYn is non-null is treated as email
 * consent, and isChecked and setChecked then work on that flag.
 */
package care.shp.model.server

import care.shp.library.network.BaseModel
import care.shp.library.util.StringUtil.isY
import care.shp.library.util.StringUtil.str

class UseTermsListModel: BaseModel<UseTermsListModel.RQ, UseTermsListModel.RS>() {
    init {
        serviceAPI = "/api/terms/list"
        httpMethod = "GET"
        rq = RQ()
    }
    class RQ: REQUEST()

    open class RS: RESPONSE() {
        var termsList: TermsCategory? = null

        open class Terms {
            var name = ""
            var id: String? = null
            var agreementYn = "N"
            var emailAgreementYn: String? = null
            /**
             * 먼저 저장 되어 있던 값
             * */
            var oldTrmsAgrmntYn = "N"
            var oldEmailAgrmntYn: String? = null
            var termsUrl: String? = null

            /**
             * Copies the current flags into the old fields so later edits can be detected, and
             * gives email-consent items a fixed label; calling it after edits would erase those
             * edits from change detection.
             */
            fun getFilledTerms(): Terms {
                val emailAgreement = emailAgreementYn
                if (emailAgreement != null) {
                    name = "이메일 수신 동의"
                }
                oldTrmsAgrmntYn = agreementYn
                oldEmailAgrmntYn = emailAgreement
                return this
            }

            open fun isChecked(): Boolean = if (isEmailTerms) isY(emailAgreementYn) else isY(agreementYn)
            open fun setChecked(value: Boolean) {
                if (isEmailTerms) emailAgreementYn = str(value) else  agreementYn = str(value)
            }

            /**
             * Only nullness matters here, so a server value of "N" still marks email-consent
             * terms.
             */
            val isEmailTerms: Boolean get() = emailAgreementYn != null
            /**
             * Returns null for unchanged items so callers can drop them, and sends null email
             * flags as "N".
             */
            fun parseToUpdateTermsModel(): UseTermsUpdateModel.UpdateTermsModel? {
                return if (!hasMeaningfulChanges) {
                    null
                } else UseTermsUpdateModel.UpdateTermsModel().also {
                    it.trmsNmbr = id
                    it.trmsAgrmntYn = agreementYn
                    it.emailAgrmntYn = emailAgreementYn ?: "N"
                    it.oldTrmsAgrmntYn = oldTrmsAgrmntYn
                    it.oldEmailAgrmntYn = oldEmailAgrmntYn ?: "N"
                }
            }

            /**
             * For example, agreementYn "Y" with old "N" gives true; an email change counts only
             * when both values are non-null, so email "Y" with old null gives false.
             */
            val hasMeaningfulChanges: Boolean get() {
                 return agreementYn != oldTrmsAgrmntYn
                         || emailAgreementYn != oldEmailAgrmntYn && emailAgreementYn != null && oldEmailAgrmntYn != null
            }

        }

        class TermsCategory {
            var requiredValue: List<Terms>? = null
            var selectionValue: Map<String, TermsGroup>? = null
        }
        class TermsGroup : Terms() {
            var isPrevCheck = false
            var list: List<Terms>? = null
            /**
             * Returns the first child flagged as email terms, or null when list is null or has
             * none.
             */
            val getEmailTerms: Terms? get() {
                val list = list
                if (list != null) {
                    for (terms in list) {
                        if (terms.isEmailTerms) {
                            return terms
                        }
                    }
                }
                return null
            }
            override fun isChecked(): Boolean{
                // For example, with its own flag "N" and one child "Y", the group reads as
                // checked; with a null list it falls back to its own flag.
                return isY(agreementYn) || ( list?.any { isY(it.agreementYn) } ?: isY(agreementYn))
            }

            /**
             * Children keep their flags, so isChecked can still return true after
             * setChecked(false) while any child's agreementYn passes isY.
             */
            override fun setChecked(value: Boolean) {
                agreementYn = str(value)
            }
        }
    }
}
