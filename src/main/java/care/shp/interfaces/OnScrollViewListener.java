/*
 * Callback that receives the scroll view itself, then its new x and y, then its old x and y, in
 * that order.
 */
package care.shp.interfaces;

import care.shp.services.dashboard.menu.customview.CustomHorizontalScrollView;

// 스크롤 변경을 체크하는 리스너 소스
public interface OnScrollViewListener {

    void onScrollChanged(CustomHorizontalScrollView horizontalScrollView, int scrollX, int scrollY, int oldX, int oldY);

}
