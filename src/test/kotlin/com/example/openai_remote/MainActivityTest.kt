/*
 * Runs MainActivity under Robolectric against a local ChatServerStub that accepts only the token
 * "secret". The helpers find views by hint, label or position in the root layout, so they depend
 * on the order in which MainActivity adds them. waitFor alternates between draining the main
 * looper and sleeping, because replies come over a real socket on other threads.
 */
package com.example.openai_remote

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.example.openai_remote.stubs.ChatServerStub
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = ChatServerStub("secret")

    @After
    fun stop() = server.close()

    @Test
    fun chatShowsMessageAndServerReply() {
        val activity = start()
        assertEquals("OpenAI Remote", activity.title)
        // type zips the four hints with the texts given, so fewer texts fill only the first
        // fields, as in the next test.
        activity.type("127.0.0.1", "${server.port}", "secret", "Hello")
        activity.view("Отправить").performClick()

        // The stub answers with the last user message reversed, so "Hello" comes back as "olleH".
        waitFor { activity.conversation().contains("Hello\n\nАссистент: olleH") }
        assertTrue(activity.view("Сообщение").text.isEmpty())
    }

    @Test
    fun savedSettingsComeBackAtNextStart() {
        start().run {
            type("10.0.0.7", "8080", "secret")
            view("Сохранить").performClick()
        }
        waitFor { ShadowToast.getTextOfLatestToast() == "Настройки сервера сохранены" }
        // A second start builds a new activity; its first three views are the settings fields,
        // prefilled from the settings read at creation.
        assertEquals(listOf("10.0.0.7", "8080", "secret"), start().screen().take(3).map { (it as TextView).text.toString() })
    }

    @Test
    fun errorPaths() = with(ChatViewModel(RuntimeEnvironment.getApplication())) {
        val state = { uiState.value }
        onInputChanged("Hi")
        sendMessage()
        assertTrue(state().snackbarMessage!!.startsWith("Укажите") && state().messages.isEmpty())

        onHostChanged("127.0.0.1")
        // Opening and closing a ServerSocket on port 0 yields a free port with nothing listening,
        // so the connection fails.
        onPortChanged("${ServerSocket(0).use { it.localPort }}")
        sendMessage()
        waitFor { state().snackbarMessage?.startsWith("Сервер") == true && state().messages.none { it.isLoading } }

        // The token is still empty, so the stub answers 401, and the last message is expected to
        // carry that error.
        onPortChanged("${server.port}")
        onInputChanged("Hi")
        sendMessage()
        waitFor { state().messages.last().text.startsWith("Ошибка: HTTP 401") }
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun waitFor(condition: () -> Boolean) {
        // 200 rounds of 25 ms allow about five seconds before the final assertion.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        assertTrue(condition())
    }

    /**
     * The first child of android.R.id.content is the LinearLayout given to setContentView.
     */
    private fun Activity.screen() = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
        .let { root -> List(root.childCount) { root.getChildAt(it) } }

    private fun Activity.view(label: String) =
        screen().first { it is TextView && (it.hint == label || it.text == label) } as TextView

    /**
     * Index 4 is the ScrollView, after three fields and the save button.
     */
    private fun Activity.conversation() = ((screen()[4] as ViewGroup).getChildAt(0) as TextView).text.toString()

    private fun Activity.type(vararg texts: String) =
        listOf("IP-адрес", "Порт", "Токен", "Сообщение").zip(texts).forEach { (hint, text) -> view(hint).setText(text) }
}
