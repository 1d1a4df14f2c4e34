/*
 * Builds the chat screen in code: three server-setting fields, a save button, a scrolling
 * transcript, a message field and a send button, all wired to a ChatViewModel. Each field passes
 * every edit to a view-model callback, and each button passes its clicks to one. A coroutine on
 * MainScope collects the view model's uiState and redraws the screen from it. onDestroy cancels
 * that scope, which stops the collection along with the activity.
 */
package com.example.openai_remote

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.example.openai_remote.data.MessageRole
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : Activity() {

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is constructed directly, so every onCreate, including after a
        // configuration change, gets a new instance.
        val viewModel = ChatViewModel(application)
        // Settings are read once, only to prefill the fields; later state changes never rewrite
        // them.
        val settings = viewModel.uiState.value.serverSettings
        val conversation = TextView(this)
        val input = field("Сообщение", "", viewModel::onInputChanged)
        val send = button("Отправить", viewModel::sendMessage)

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(field("IP-адрес", settings.host, viewModel::onHostChanged))
            addView(field("Порт", settings.port, viewModel::onPortChanged))
            addView(field("Токен", settings.authToken, viewModel::onAuthTokenChanged))
            addView(button("Сохранить", viewModel::saveServerSettings))
            // Height 0 with weight 1 gives the transcript all space the other views leave over.
            addView(ScrollView(context).apply { addView(conversation) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(input)
            addView(send)
        })

        scope.launch {
            viewModel.uiState.collect { state ->
                conversation.text = state.messages.joinToString("\n\n") {
                    (if (it.role == MessageRole.USER) "Вы: " else "Ассистент: ") + it.text
                }
                // Clearing fires afterTextChanged, so an empty string is reported back through
                // onInputChanged.
                if (state.inputText.isEmpty()) input.text.clear()
                send.isEnabled = !state.isLoading
                state.snackbarMessage?.let {
                    Toast.makeText(this@MainActivity, it, Toast.LENGTH_LONG).show()
                    viewModel.clearSnackbar()
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun field(hint: String, text: String, onChanged: (String) -> Unit) = EditText(this).apply {
        this.hint = hint
        // The text is set before the listener is added, so the initial value is not reported as a
        // change.
        setText(text)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Reports the whole current text after each edit, not just the changed span.
            override fun afterTextChanged(s: Editable?) = onChanged(s.toString())
        })
    }

    private fun button(text: String, onClick: () -> Unit) = Button(this).apply {
        this.text = text
        setOnClickListener { onClick() }
    }
}
