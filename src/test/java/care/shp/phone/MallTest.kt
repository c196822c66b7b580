package care.shp.phone

import android.net.Uri
import android.webkit.WebView
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import care.shp.R
import care.shp.common.base.activity.WebViewActivity
import care.shp.model.data.UserOrderData
import care.shp.services.shopping.activity.OrderCompleteActivity
import care.shp.services.shopping.activity.OrderDetailActivity
import care.shp.services.shopping.activity.OrderPaymentActivity
import care.shp.services.shopping.activity.OrderShippingActivity
import care.shp.services.shopping.activity.ProductDetailActivity
import care.shp.services.shopping.activity.QAWriteActivity
import care.shp.services.shopping.activity.SHPMallActivity
import care.shp.services.shopping.activity.ShippingAddressSearchActivity
import care.shp.services.shopping.activity.ShoppingBasketActivity
import care.shp.services.shopping.fragment.ProductInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The mall (services/shopping), started by the start's intent step, against the server stand-in's MallApi. */
class MallTest : PhoneTest() {
    /** Signed in as the seed member through the login screen, then the mall as the `intent:` step starts it. */
    private fun openMall() {
        signIn()
        host.step("intent:care.shp.services.shopping.activity.SHPMallActivity")
        host.settle(1000)
        assertEquals(SHPMallActivity::class.java, host.current!!.javaClass)
    }

    /** From the mall's first tab: the protein shake's detail with one flavour chosen from its option list. */
    private fun shakeWith(flavour: String) {
        host.step("swipe:lv_view")
        host.step("tap:단백질 쉐이크")
        assertEquals(ProductDetailActivity::class.java, host.current!!.javaClass)
        host.step("tap:rl_layout")
        host.step("tap:$flavour")
    }

    /** The payment page's script as the WebView runs it: fetched from the address the app loaded, its call made on the app's bridge. */
    private fun paymentPageAnswers() {
        val web = host.current as WebViewActivity
        val view = web.findViewById<WebView>(R.id.wv_contents)
        val page = URL(shadowOf(view).lastLoadedUrl).readText()
        val (code, message, orderNo) = Regex("""requestPayment\('([^']*)', '([^']*)', '([^']*)'\)""").find(page)!!.destructured
        val bridge = shadowOf(view).getJavascriptInterface("AndroidInterface")
        bridge.javaClass.getMethod("requestPayment", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, code, message, orderNo)
        host.settle(1000)
    }

    /** The buyer pays at the card company (the billing stand-in is unpaid until this test's own call). */
    private fun payAtCardCompany() {
        val view = (host.current as WebViewActivity).findViewById<WebView>(R.id.wv_contents)
        val orderNo = Uri.parse(shadowOf(view).lastLoadedUrl).getQueryParameter("ordrNo")
        val conn = URL(System.getProperty("shp.baseUrl") + "/api/mall/ordr/pymnt").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"ordrNo":"$orderNo"}""".toByteArray()) }
        assertTrue(conn.inputStream.reader().readText().contains("0000"))
    }

    private fun rows(id: String) = (host.find(id) as ListView).adapter.count

    @Test
    fun browseTabsPagesAndProductDetail() {
        openMall()
        // The category tabs, and the first category's first page (5 a page, and the business-info footer).
        assertTrue(host.shows("건강식품") && host.shows("운동용품"))
        assertTrue(host.shows("유산균 30포"))
        assertEquals(6, rows("lv_view"))
        // Scrolled to its end, the list asks for the next page and appends it; the last page asks for no more.
        repeat(4) { host.step("swipe:lv_view") }
        assertEquals(8, rows("lv_view"))
        assertTrue(host.shows("마그네슘"))
        // The other tab's products.
        host.step("tap:운동용품")
        assertTrue(host.shows("요가 매트") && host.shows("덤벨 세트"))
        assertFalse(host.shows("유산균 30포"))
        // A product's detail: its info tab, and its options, each chosen adding a row to the total.
        host.step("tap:요가 매트")
        assertEquals(ProductDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("미끄럼 방지 요가 매트입니다.") && host.shows("24,000"))
        // Its detail images: the one without a path is skipped, the one the server no longer has fails, the other shows.
        val detail = host.current!!.findViewById<RecyclerView>(R.id.recyclerview_detail)
        repeat(20) { if (detail.adapter?.itemCount != 1) host.settle(250) }
        assertEquals(1, detail.adapter!!.itemCount)
        host.settle(250)
        assertEquals(1, detail.childCount)
        // The info page's view made again (the page left and come back to): the detail images shown once, not again over the old ones.
        val pages = (host.current as FragmentActivity).supportFragmentManager
        val info = pages.fragments.filterIsInstance<ProductInfoFragment>().single()
        pages.beginTransaction().detach(info).commitNow()
        pages.beginTransaction().attach(info).commitNow()
        host.settle(2000)
        assertEquals(1, info.requireView().findViewById<RecyclerView>(R.id.recyclerview_detail).adapter!!.itemCount)
        host.step("tap:rl_layout")
        host.step("tap:보라")
        assertEquals(1, rows("lv_item"))
        assertTrue(host.shows("(1)"))
        // Reviews.
        host.step("tap:OBJECT 2")
        assertEquals(6, rows("lv_view"))
    }

    @Test
    fun basketAddListCheckDelete() {
        openMall()
        shakeWith("초코맛")
        host.step("tap:btn_shopping_basket")
        assertTrue(host.shows("장바구니에 담았습니다."))
        host.run(listOf("tap:확인", "back"))
        // A product without options goes in with its count.
        host.run(listOf("tap:운동용품", "tap:덤벨 세트", "tap:iv_count_plus", "tap:btn_shopping_basket"))
        assertTrue(host.shows("장바구니에 담았습니다."))
        host.run(listOf("tap:확인", "back"))
        host.step("tap:image_shopping_basket")
        assertEquals(ShoppingBasketActivity::class.java, host.current!!.javaClass)
        // The shake (35,000) and two dumbbell sets (32,000) with the sports shop's delivery fee (2,500).
        assertTrue(host.shows("단백질 쉐이크") && host.shows("초코맛") && host.shows("69,500"))
        // Nothing checked: no order.
        host.step("tap:cb_all_check")
        host.step("tap:btn_buy")
        assertTrue(host.shows("최소 주문 수량을 확인해 주세요."))
        host.step("tap:확인")
        // Checked: the order sheet of the basket.
        host.step("tap:cb_all_check")
        host.step("tap:btn_buy")
        assertEquals(OrderPaymentActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("단백질 쉐이크"))
        host.step("back")
        // Delete the checked rows.
        host.step("tap:tv_delete")
        assertFalse(host.shows("단백질 쉐이크"))
        // Bought at once without options: two dumbbell sets (32,000) and the delivery fee on the order sheet.
        host.run(listOf("back", "tap:덤벨 세트", "tap:iv_count_plus", "tap:btn_purchase"))
        assertEquals(OrderPaymentActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("덤벨 세트") && host.shows("34,500원 결제하기"))
        // Its product's option list given empty, the order goes to the payment page without an option.
        val sheet = host.current as OrderPaymentActivity
        val order = OrderPaymentActivity::class.java.getDeclaredField("userOrderData").apply { isAccessible = true }.get(sheet) as UserOrderData
        order.dlvrGrpList!![0].prdList!![0].ordrPrdOptnList = listOf()
        host.run(listOf("type:et_recipient=홍길동", "type:et_phone_number_1=010", "type:et_phone_number_2=1234",
            "type:et_phone_number_3=5678", "type:tv_detail_address_2=10층"))
        (host.find("tv_postal_address") as android.widget.TextView).text = "06236"
        (host.find("tv_detail_address") as android.widget.TextView).text = "서울 강남구 테헤란로 152"
        sheet.requestOrder()
        host.settle(1000)
        assertEquals(WebViewActivity::class.java, host.current!!.javaClass)
    }

    @Test
    fun basketRefusesMoreThanInStock() {
        openMall()
        // Three vanilla shakes are in stock; the server refuses a fourth with its message, and the screen stays.
        shakeWith("바닐라맛")
        repeat(3) { host.step("tap:iv_count_plus") }
        assertTrue(host.shows("(4)"))
        host.step("tap:btn_shopping_basket")
        assertTrue(host.shows("주문할 수 있는 수량을 넘었습니다."))
        host.step("tap:확인")
        assertEquals(ProductDetailActivity::class.java, host.current!!.javaClass)
    }

    @Test
    fun orderPayAndCancel() {
        openMall()
        shakeWith("바닐라맛")
        host.step("tap:btn_purchase")
        assertEquals(OrderPaymentActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("37,000원 결제하기"))
        // A missing address is refused.
        host.run(listOf("type:et_recipient=홍길동", "type:et_phone_number_1=010", "type:et_phone_number_2=1234",
            "type:et_phone_number_3=5678", "type:tv_detail_address_2=", "tap:btn_buy"))
        assertTrue(host.shows("배송 정보를 모두 입력해 주세요."))
        host.step("tap:확인")
        // The address from the postcode search.
        host.step("tap:btn_search_destination")
        assertEquals(ShippingAddressSearchActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:rl_select_city", "tap:서울", "tap:rl_select_sigungu", "tap:강남구", "type:et_search=테헤란", "tap:button_search"))
        assertTrue(host.shows("06164") && host.shows("06236"))
        host.step("tap:ll_road_address")
        assertEquals(OrderPaymentActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("06236") && host.shows("서울 강남구 테헤란로 152"))
        // No agreement: refused.
        host.run(listOf("type:tv_detail_address_2=10층", "tap:btn_buy"))
        assertTrue(host.shows("구매 조건에 동의해 주세요."))
        host.run(listOf("tap:확인", "tap:cb_term_agree", "tap:btn_buy"))
        // The payment page; not paid: the failure the page reports.
        assertEquals(WebViewActivity::class.java, host.current!!.javaClass)
        paymentPageAnswers()
        assertEquals(OrderPaymentActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("결제가 승인되지 않았습니다."))
        host.run(listOf("tap:확인", "tap:btn_buy"))
        // Paid: the order is complete.
        payAtCardCompany()
        paymentPageAnswers()
        assertEquals(OrderCompleteActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("홍길동") && host.shows("신용카드") && host.shows("37,000"))
        val orderNo = (host.find("tv_order_number") as android.widget.TextView).text.toString()

        // Orders: the list, the order's detail, cancel.
        host.step("tap:btn_order_list")
        assertEquals(OrderShippingActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows(orderNo))
        // The 배송 조회 bar stands above the list, not under it.
        assertTrue(host.find("custom_actionbar")!!.bottom <= host.find("lv_view")!!.top)
        host.step("tap:fl_arrow")
        assertEquals(OrderDetailActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows(orderNo) && host.shows("결제완료"))
        // Not shipped yet: no parcel's tracking page opens, the message says so.
        host.step("tap:btn_shipment_link")
        assertTrue(host.shows("배송 정보를 불러오지 못했습니다."))
        host.step("tap:확인")
        host.step("tap:btn_order_cancel")
        assertTrue(host.shows("주문을 취소할까요?"))
        host.step("tap:확인")
        assertTrue(host.shows("결제를 취소했습니다."))
        host.step("tap:확인")
        assertEquals(OrderShippingActivity::class.java, host.current!!.javaClass)
        host.step("tap:fl_arrow")
        assertTrue(host.shows(orderNo) && host.shows("주문취소"))
        assertTrue(host.find("btn_order_cancel") == null)
    }

    /** The order list's 이전 내역 tab: touched, it is the one marked (and its list asked for), no longer the first tab. */
    @Test
    fun previousHistoryTabIsSelected() {
        openMall()
        host.step("tap:image_shopping_my_page")
        assertEquals(OrderShippingActivity::class.java, host.current!!.javaClass)
        host.run(listOf("tap:fl_previous_history", "wait:500"))
        assertTrue(host.find("fl_previous_history")!!.isSelected)
        assertFalse(host.find("fl_1_for")!!.isSelected)
    }

    @Test
    fun qaTabListAndWrite() {
        openMall()
        host.step("tap:유산균 30포")
        // The pager slides to the Q&A tab over its pages, frame by frame.
        host.run(listOf("tap:OBJECT 3", "wait:1000"))
        assertEquals(6, rows("lv_view"))
        assertTrue(host.shows("답변대기"))
        host.step("tap:문의하기")
        assertEquals(QAWriteActivity::class.java, host.current!!.javaClass)
        assertTrue(host.shows("상품 문의하기"))
    }
}
