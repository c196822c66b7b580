/*
 * Shows a dialog listing the members of the user's challenge team, fetched from the server each
 * time the dialog is created. onCreate attaches a MemberListAdapter to a vertical RecyclerView and
 * then calls requestMemberInfo. That request's success callback writes the team name and count
 * into the title and passes the member list to the adapter. MemberInfoViewHolder gives the
 * signed-in user's own row a lighter background.
 */
package care.shp.services.challenge.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.utils.CommonUtil
import care.shp.common.utils.DialogUtil
import care.shp.library.interfaces.IBaseRequest
import care.shp.library.interfaces.IHTTPListener
import care.shp.library.ui.base.BaseDialog
import care.shp.library.ui.base.BaseViewHolder
import care.shp.library.util.StringUtil
import care.shp.server.RequestManager
import care.shp.services.challenge.activity.ChallengeActivity
import care.shp.services.challenge.customview.RankProfileImageView
import care.shp.services.challenge.model.ChallengeTeamMemberListModel

class ChallengeMemberListDialog(context: Context) : BaseDialog(context) {
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: MemberListAdapter? = null

    inner class MemberInfoViewHolder(v: View) : BaseViewHolder(v){
        private val rankImageView: RankProfileImageView = v.findViewById(R.id.rankImageView)
        init {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
        /**
         * A row is bound only when a profile with a user id is available. Otherwise the method
         * returns before touching any view, so a recycled row keeps what it showed before.
         */
        override fun setData(any: Any?) {
            val memberInfo = any as ChallengeTeamMemberListModel.RS.MemberInfo
            val profile = CommonUtil.getProfile(mContext)
            val myUsrId: String = profile?.profile?.usrId ?: return
            val background: Int
            val textColor: Int
            // Only the background differs between the user's own row and the others. Both branches
            // use the same text color.
            if (memberInfo.usrId == myUsrId) {
                background = Color.parseColor("#4A4A4A")
                textColor = mContext.getColor(R.color.color_f5f5f5)
            } else {
                background = Color.parseColor("#363636")
                textColor = mContext.getColor(R.color.color_f5f5f5)
            }
            itemView.findViewById<RelativeLayout>(R.id.contentWrapper).backgroundTintList = ColorStateList.valueOf(background)

            // The rank text view from the shared rank-list row layout is always hidden here.
            itemView.findViewById<TextView>(R.id.tv_rank).visibility = View.GONE
            rankImageView.setImage(memberInfo.prflImgUrl)
            itemView.findViewById<TextView>(R.id.tv_name).apply {
                text = memberInfo.usrNcknm
                setTextColor(textColor)
            }
            itemView.findViewById<TextView>(R.id.tv_total_point).apply {
                text = StringUtil.toMoneyFormat(memberInfo.accrVl)
                setTextColor(textColor)
            }
        }

    }

    inner class MemberListAdapter: RecyclerView.Adapter<MemberInfoViewHolder>() {
        val data = ArrayList<ChallengeTeamMemberListModel.RS.MemberInfo>()

        override fun onBindViewHolder(holder: MemberInfoViewHolder, position: Int) {
            holder.setData(data[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberInfoViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_holder_challenge_rank_list, parent, false)
            return MemberInfoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Replaces the contents instead of appending, and a null list empties the adapter. The
         * refresh goes through the dialog's mAdapter field, which points to this adapter once
         * onCreate has assigned it.
         */
        fun setData(data: ArrayList<ChallengeTeamMemberListModel.RS.MemberInfo>?) {
            this.data.clear()
            if (data != null) {
                this.data.addAll(data)
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun requestMemberInfo() {
        val model = ChallengeTeamMemberListModel()
        RequestManager.getInstance().sendRequest(context, model, object : IHTTPListener() {
            override fun <RQ, RS> onFail(request: IBaseRequest<RQ, RS>?, code: String?, msg: String?, result: Any?) {
                super.onFail(request, code, msg, result)
                DialogUtil.showFailDialog(context, code, null)
            }

            override fun <RQ, RS> onSuccess(request: IBaseRequest<RQ, RS>?, result: Any?, refreshToken: Boolean) {
                super.onSuccess(request, result, refreshToken)
                // On a refreshed token, the same model is sent again with this listener and this
                // result is dropped. The retried request's callback then fills the dialog.
                if (refreshToken) {
                    RequestManager.getInstance().sendRequest(context, model, this)
                    return
                }
                val rs = result as ChallengeTeamMemberListModel.RS
                // A response without team info leaves both the title and the list unchanged.
                val teamInfo = rs.teamUsrInfo ?: return
                // For example, team "A" with usrCnt 5 produces the title "A(5)".
                findViewById<TextView>(R.id.tv_title).text = String.format("%s(%d)", teamInfo.teamNm, teamInfo.usrCnt)

                mAdapter?.setData(teamInfo.teamUsrList)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_challenge_team_member_list)
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismiss() }

        // The static flag decides the column heading. Only the non-calorie case replaces the
        // layout's text, with an accumulated step count label.
        if (!ChallengeActivity.IS_CALORIE_TYPE){
            findViewById<TextView>(R.id.tv_title_type).text = "누적 걸음수"
        }
        mRecyclerView = findViewById(R.id.recyclerView)
        mRecyclerView?.layoutManager = LinearLayoutManager(mRecyclerView?.context)
        mAdapter = MemberListAdapter()

        mRecyclerView?.adapter = mAdapter

        // The request is sent only after mAdapter is assigned, because the success callback
        // delivers the data through that field and does nothing while it is null.
        requestMemberInfo()
    }
}
