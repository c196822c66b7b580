/*
 * Shows a foldable list of device guides, one row per device, and keeps at most one row open at a
 * time through the button stored in foldView. Tapping a row's fold button opens its child panel
 * and clicks the previously open button so that row closes. An open panel has two tabs, connect
 * and checkup, and each tab fills llWrapper with the matching manual through setContent. The
 * connect tab is always chosen when a panel opens. Rows are recycled, and the bound item is kept
 * in the fold button's tag so that a row moved to another device starts closed.
 */
package care.shp.ble.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Context

import care.shp.R
import care.shp.ble.module.model.BluetoothLeDeviceItem
import care.shp.ble.module.model.BluetoothLeManualItem

class BluetoothLeGuideAdapter(context: Context, private val data: MutableList<BluetoothLeDeviceItem>) :
    ArrayAdapter<BluetoothLeDeviceItem>(
        context,
        android.R.layout.simple_list_item_1,
        data
    ) {
    /**
     * Fold button of the row that is currently open, or null when every row is closed.
     */
    private var foldView: View? = null

    /**
     * 버튼 활성화 설정하는 함수
     * @param holder
     * @param isLeft true:left false:right
     */
    private fun setButtonEnable(holder: ChildViewHolder, isLeft: Boolean) {
        // The selected flag and the underline view change together so that only one tab looks
        // active; for example, isLeft=false selects tvCheck and shows only vCheck.
        holder.tvConnect.isSelected = isLeft
        holder.tvCheck.isSelected = !isLeft

        holder.vConnect.visibility = if(isLeft) View.VISIBLE else View.GONE
        holder.vCheck.visibility = if(!isLeft) View.VISIBLE else View.GONE
    }

    /**
     * CHILD LAYOUT 설정하는 함수
     * @param childViewHolder 설정할 layout ViewHolder
     * @param item item
     * @param visible 자식창 visibility
     */
    private fun setChildLayout(childViewHolder: ChildViewHolder, item: BluetoothLeDeviceItem, visible: Int) {
        // Tab listeners are set only when the panel opens; closing just hides the panel and leaves
        // the old listeners attached.
        childViewHolder.ll_child.visibility = visible
        if(visible == View.VISIBLE) {
            childViewHolder.rlConnectGuide.setOnClickListener {
                // 연결방법 버튼 션택
                setContent(childViewHolder.llWrapper, item.uiInfo.getConnectManual())

                setButtonEnable(childViewHolder,true)
            }
            childViewHolder.rlCheckGuide.setOnClickListener {
                // 콕검방법 버튼 션택
                setContent(childViewHolder.llWrapper, item.uiInfo.getCheckupManual())

                setButtonEnable(childViewHolder,false)
            }

            // Clicking the connect tab in code fills the content and marks that tab, so every
            // opening starts on the connect manual.
            childViewHolder.rlConnectGuide.performClick()
        }
    }

    /**
     * 설명페이지 컨텐츠 추가 함수
     * @param llContent 각 내용을 표시할 LinearLayout
     * @param items 설명페이지 데이터
     */
    private fun setContent(llContent: LinearLayout, items: List<BluetoothLeManualItem>?) {
        // A null list leaves llWrapper unchanged, so it keeps the manual from the previous tab.
        if(items != null) {
            items.forEach {
                val idx = items.indexOf(it)
                // Existing children are reused by position and only missing ones are inflated;
                // going from a 4-item manual to a 2-item one rewrites children 0 and 1, and the
                // loop below removes children 2 and 3.
                val guideView: View = if(llContent.childCount > idx) {
                    llContent.getChildAt(idx)
                } else {
                    LayoutInflater.from(context)
                        .inflate(R.layout.dialog_bluetooth_le_guide_child_item_content, null, false)
                        .also { v -> llContent.addView(v) }
                }

                guideView.findViewById<TextView>(R.id.tv_guide_title).text = it.title
                // Each dept entry ends with a newline, so ["a","b"] becomes "a\nb\n" and an empty
                // list gives "".
                guideView.findViewById<TextView>(R.id.tv_guide_dept).text = it.dept.fold("") {
                    sum, item -> sum + item + "\n"
                }
            }

            // Children left over from a longer earlier manual are removed from the end.
            while(llContent.childCount > items.size) {
                llContent.removeViewAt(llContent.childCount - 1)
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val convertViewResult = convertView ?: LayoutInflater.from(context).inflate(R.layout.dialog_bluetooth_le_guide_group_item, null, false)

        val holder = (convertViewResult.tag as GroupViewHolder?) ?: GroupViewHolder(convertViewResult)
        convertViewResult.tag = holder

        val item = data[position]

        // A row bound to another device starts folded.
        if(holder.btnFold.tag !== item) {
            // If this recycled row was the open one, foldView is cleared so that a later opening
            // doesn't click a button that now shows another device.
            if(holder.btnFold === foldView) {
                foldView = null
            }
            holder.btnFold.isSelected = false
            setChildLayout(holder.childViewHolder, item, View.GONE)
            // The check above compares by identity, so binding the same item instance again keeps
            // its fold state.
            holder.btnFold.tag = item
        }

        holder.imgThumb.setImageResource(item.uiInfo.getImage())
        holder.tvDeviceName.text = item.uiInfo.getGuideTitle()
        holder.tvSupportModel.text = context.getString(R.string.bluetooth_le_guide_support_model_prefix) + item.uiInfo.getSupportModel()

        // 오버레이 닫힘(최소화) 설정
        holder.btnFold.setOnClickListener {
            // A selected button means the row is open, so this click closes it; otherwise it
            // opens.
            val isFolded = it.isSelected

            setChildLayout(holder.childViewHolder,item, if(isFolded) View.GONE else View.VISIBLE)

            it.isSelected = !isFolded
            Log.d(BluetoothLeGuideAdapter::class.java.simpleName, "clicked button fold. ${it.isSelected}")

            if(!isFolded) {
                // Clicking the old button runs its own listener, which closes that row and sets
                // foldView to null; then this button becomes the open one.
                foldView?.performClick()
                foldView = it
            } else {
                // Closing only clears foldView when this button is the one being tracked.
                if(it === foldView) {
                    foldView = null
                }
            }
        }

        return convertViewResult
    }

    /**
     * Refills the list shared with ArrayAdapter in place, skipping items whose deviceName is "TM";
     * a null argument leaves the list empty.
     */
    fun setData(data: List<BluetoothLeDeviceItem>?) {
        this.data.clear()

        data?.forEach {
            if(it.deviceName != "TM") {
                this.data.add(it)
            }
        }

        notifyDataSetChanged()
    }

    inner class GroupViewHolder(convertView: View) {
        var imgThumb: ImageView = convertView.findViewById(R.id.img_thumb)
        var tvDeviceName: TextView = convertView.findViewById(R.id.tv_device_name)
        var tvSupportModel: TextView = convertView.findViewById(R.id.tv_support_model)
        var btnFold: ImageButton = convertView.findViewById(R.id.btn_fold)

        var childViewHolder = ChildViewHolder(convertView.findViewById(R.id.layout_child))
    }

    inner class ChildViewHolder(var ll_child: View) {
        var llManualSelector: LinearLayout = ll_child.findViewById(R.id.ll_manual_selector)
        var rlConnectGuide: RelativeLayout = ll_child.findViewById(R.id.rl_connect_guide)
        var tvConnect: TextView = ll_child.findViewById(R.id.tv_connect)
        var vConnect: View = ll_child.findViewById(R.id.v_connect)

        var rlCheckGuide: RelativeLayout = ll_child.findViewById(R.id.rl_check_guide)
        var tvCheck: TextView = ll_child.findViewById(R.id.tv_check_up)
        var vCheck: View = ll_child.findViewById(R.id.v_check)

        var llWrapper: LinearLayout = ll_child.findViewById(R.id.ll_wrapper)
    }
}
