/*
 * Drives the account screens end to end against the test server. It covers the My tab before and
 * after login, logout, reporting, the VIP page, feedback, login checks, QQ login and the agreement
 * pages. The helpers open whatever activity a started intent names, click and then drain the main
 * looper, and read back toasts and server records. Each step therefore sees the result of the one
 * before.
 */
package com.ixravo.voice.account

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.viewpager.widget.ViewPager
import com.ixravo.voice.R
import com.ixravo.voice.ui.*
import com.ixravo.voice.useServer
import com.ixravo.voice.waitFor
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.*
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Gives each test instance a fresh 11-digit number, since accounts outlive a test: a nanoTime
     * ending in 000012345 gives 13000012345.
     */
    private val phone = "13%09d".format(System.nanoTime() % 1_000_000_000)

    @Suppress("UNCHECKED_CAST")
    private fun open(i: Intent) = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
    /**
     * nextStartedActivity removes the intent it returns, so each started activity can be taken
     * only once.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity
    /**
     * With a timeout of 0 the waitFor loop never runs, so this is exactly one idle pass of the
     * main looper after the click.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { waitFor(0) { false } }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(vararg p: Pair<Int, String>) = p.forEach { findViewById<EditText>(it.first).setText(it.second) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun server(path: String) = URL(BaseConstant.serverUrl + "/ytkapplicaton/" + path).readText()

    /** From a LoginActivity: 注册账号, register [phone] with password pw1. */
    private fun register(login: Activity) {
        login.click(R.id.signIn)
        val reg = open(login.next())
        reg.type(R.id.registerPhone to phone, R.id.registerPassword to "pw1", R.id.registerPasswordAgain to "pw1")
        reg.click(R.id.registerSubmit)
        // Registration waits for a network reply, so finishing is awaited rather than checked at
        // once.
        assertTrue(waitFor { reg.isFinishing })
    }

    private fun signIn(login: Activity, tick: Boolean, ph: String, pw: String) {
        login.findViewById<CheckBox>(R.id.yinsiCheckBox).isChecked = tick
        login.type(R.id.userNameEdit to ph, R.id.userPasswordEdit to pw)
        login.click(R.id.sign)
    }

    @Test
    fun myTab() {
        useServer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Pager index 2 is the My tab; before login its switcher shows the myLogin view.
        home.findViewById<ViewPager>(R.id.homeViewPager).currentItem = 2
        val switcher = home.findViewById<ViewSwitcher>(R.id.myViewSwitcher)
        val vip = home.findViewById<View>(R.id.openVip)
        waitFor(0) { false }
        assertEquals(R.id.myLogin, switcher.currentView.id)
        home.click(R.id.myLoginRegister)
        val login = open(home.next())
        register(login)
        signIn(login, true, phone, "pw1")
        assertTrue(waitFor { login.isFinishing })
        assertEquals("用户:" + LoginBean.userId, home.text(R.id.userName))
        assertEquals(R.id.userName, switcher.currentView.id)
        // Setting vip 1 directly on LoginBean must update the tab without a server call: the name
        // gets the VIP prefix and the open-VIP entry hides.
        LoginBean.updateUserInfo("""{"id":7,"phone":"1","vip":1}""")
        waitFor(0) { false }
        assertEquals("VIP用户:7", home.text(R.id.userName))
        assertEquals(View.GONE, vip.visibility)
        home.click(R.id.myLoginRegister)
        // While a user is logged in, myLoginRegister asks for confirmation; accepting logs out and
        // restores the login view and the VIP entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor(0) { false }
        assertEquals(R.id.myLogin, switcher.currentView.id)
        assertEquals(View.VISIBLE, vip.visibility)
        home.click(R.id.myReport)
        // Picks the second report reason; the server record must pair it with the reporting
        // screen's name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { toast() == "举报成功，我们会尽快处理" })
        assertTrue(server("getReport").contains("\"reason\":\"政治敏感\",\"target\":\"HomeActivity\""))
        // Each entry must start exactly the listed activity; next consumes the intent, so one
        // check cannot see another's.
        for ((id, cls) in listOf(R.id.openVip to OpenMemberActivity::class, R.id.myCollection to CollectActivity::class,
                R.id.myAboutUs to AboutActivity::class, R.id.myFeedback to SendFeedbackActivity::class, R.id.mySetting to SettingActivity::class)) {
            home.click(id)
            assertEquals(cls.java.name, home.next().component!!.className)
        }
    }

    @Test
    fun vipFeedbackAbout() {
        useServer()
        val member = Intent(BaseConstant.context, OpenMemberActivity::class.java)
        // Without a logged-in user, the member page finishes at once and sends the user to login.
        val refused = open(member)
        assertTrue(refused.isFinishing)
        assertEquals(LoginActivity::class.java.name, refused.next().component!!.className)
        LoginBean.updateUserInfo("""{"id":8,"phone":"1","vip":0}""")
        open(member).click(R.id.memberOpen)
        // A non-VIP user can open the page, and the payment step fails synchronously with this
        // toast.
        assertEquals("支付未完成", toast())
        val fb = open(Intent(BaseConstant.context, SendFeedbackActivity::class.java))
        fb.click(R.id.feedbackSubmit)
        assertEquals("请输入反馈内容", toast())
        fb.type(R.id.feedbackContent to "fb$phone", R.id.feedbackContact to "qq")
        fb.click(R.id.feedbackSubmit)
        assertTrue(waitFor { fb.isFinishing })
        // The server record carries userId 8, taken from LoginBean at send time.
        assertTrue(server("getFeedback").contains("\"content\":\"fb$phone\",\"contact\":\"qq\",\"userId\":\"8\""))
        val about = open(Intent(BaseConstant.context, AboutActivity::class.java))
        assertEquals("1.0.0", about.text(R.id.version))
        assertEquals(about.getString(R.string.app_name), about.text(R.id.appName))
    }

    @Test
    fun loginRefusals() {
        useServer()
        val login = open(Intent(BaseConstant.context, LoginActivity::class.java))
        register(login)
        // The refusals are checked in turn: the agreement first, then a 10-digit phone from
        // drop(1), then a wrong password that only the server can reject.
        signIn(login, false, phone, "pw1")
        assertEquals("请先同意《隐私政策》和《用户协议》", toast())
        signIn(login, true, phone.drop(1), "pw1")
        assertEquals("请输入11位的手机号", toast())
        signIn(login, true, phone, "pw2")
        assertTrue(waitFor { toast() == "密码错误" })
        // A rejected password leaves the screen open for another try.
        assertFalse(login.isFinishing)
        signIn(login, true, phone, "pw1")
        assertTrue(waitFor { login.isFinishing })
        assertEquals(phone, LoginBean.liveData.value!!.phone)
        // After a successful login, this screen goes on to the member page.
        assertEquals(OpenMemberActivity::class.java.name, login.next().component!!.className)
    }

    @Test
    fun qqLogin() {
        useServer()
        val ids = (1..2).map {
            val login = open(Intent(BaseConstant.context, LoginActivity::class.java))
            login.findViewById<CheckBox>(R.id.yinsiCheckBox).isChecked = true
            // Before Tencent.testAnswer is set, the QQ click does not finish the login.
            login.click(R.id.qqIcon)
            assertFalse(login.isFinishing)
            Tencent.testAnswer = JSONObject(mapOf("access_token" to "t", "expires_in" to "60", "openid" to "qq$phone"))
            login.click(R.id.qqIcon)
            assertTrue(waitFor { login.isFinishing })
            // Keeps the id of this login, then logs out with an empty user so the second round
            // starts logged out.
            LoginBean.userId.also { LoginBean.updateUserInfo("") }
        }
        // The same openid must map to the same non-empty account both times.
        assertEquals(ids[0], ids[1])
        assertNotEquals("", ids[0])
    }

    @Test
    fun agreements() {
        val settings = open(Intent(BaseConstant.context, SettingActivity::class.java))
        for ((id, title) in listOf(R.id.settingAgreement to "服务协议", R.id.settingPrivacy to "隐私政策")) {
            settings.click(id)
            val page = open(settings.next())
            val content = page.findViewById<TextView>(R.id.agreementContent)
            assertEquals(title, page.text(R.id.titleText))
            // Each agreement page must show the app name and the company text.
            assertTrue(content.text.contains(page.getString(R.string.app_name)) && content.text.contains("示例企业"))
            // A long press copies the whole agreement text to the clipboard.
            content.performLongClick()
            val clip = (page.getSystemService(ClipboardManager::class.java)).primaryClip!!
            assertEquals(content.text.toString(), clip.getItemAt(0).text.toString())
        }
    }
}
