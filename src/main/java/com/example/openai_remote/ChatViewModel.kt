/*
 * Holds the chat screen's state in a single StateFlow and turns user actions into updates of it.
 * Server settings start from PreferencesManager. Edits change only the in-memory copy until
 * saveServerSettings writes them back. sendMessage appends the user's text and a placeholder
 * assistant bubble, then calls the server in viewModelScope. The reply or error text replaces the
 * placeholder, while connection failures remove it and raise a snackbar instead. The isLoading
 * flag blocks further sends until the finally block clears it.
 */
package com.example.openai_remote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.openai_remote.data.ChatMessage
import com.example.openai_remote.data.MessageRole
import com.example.openai_remote.data.PreferencesManager
import com.example.openai_remote.network.ApiMessage
import com.example.openai_remote.network.ChatCompletionRequest
import com.example.openai_remote.network.RetrofitProvider
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    private val preferencesManager = PreferencesManager(application)

    /**
     * Settings are read from preferences once, at construction.
     */
    private val _uiState = MutableStateFlow(
        ChatUiState(
            serverSettings = preferencesManager.getServerSettings()
        )
    )
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    fun onInputChanged(text: String) {
        _uiState.update { it.copy(inputText = text) }
    }

    /**
     * Host, port and token edits stay in memory and are not persisted until saveServerSettings
     * runs.
     */
    fun onHostChanged(host: String) {
        _uiState.update {
            it.copy(serverSettings = it.serverSettings.copy(host = host))
        }
    }

    fun onPortChanged(port: String) {
        _uiState.update {
            it.copy(serverSettings = it.serverSettings.copy(port = port))
        }
    }

    fun onAuthTokenChanged(token: String) {
        _uiState.update {
            it.copy(serverSettings = it.serverSettings.copy(authToken = token))
        }
    }

    /**
     * Persists whatever is currently in state, then shows a confirmation snackbar that
     * clearSnackbar later resets to null.
     */
    fun saveServerSettings() {
        val settings = _uiState.value.serverSettings
        preferencesManager.saveServerSettings(settings)
        _uiState.update { it.copy(snackbarMessage = "Настройки сервера сохранены") }
    }

    fun clearSnackbar() {
        _uiState.update { it.copy(snackbarMessage = null) }
    }

    fun sendMessage() {
        // One snapshot is taken here, and the coroutine reads the token from it, so settings
        // edited during a request don't affect that request.
        val currentState = _uiState.value
        val userInput = currentState.inputText.trim()

        // Whitespace-only input counts as empty. The isLoading check keeps this code to one
        // request and one placeholder at a time.
        if (userInput.isEmpty() || currentState.isLoading) return

        val host = currentState.serverSettings.host.trim()
        val port = currentState.serverSettings.port.trim()

        if (host.isEmpty() || port.isEmpty()) {
            _uiState.update {
                it.copy(snackbarMessage = "Укажите IP-адрес и порт сервера Ubuntu")
            }
            return
        }

        val userMessage = ChatMessage(
            role = MessageRole.USER,
            text = userInput
        )

        // Добавляем пузырь "думает..."
        val loadingMessage = ChatMessage(
            role = MessageRole.ASSISTANT,
            text = "Думаю...",
            isLoading = true
        )

        // The user message, the placeholder, the cleared input and the loading flag change in one
        // update, so observers never see a partial state.
        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + loadingMessage,
                inputText = "",
                isLoading = true
            )
        }

        viewModelScope.launch {
            try {
                val baseUrl = "http://$host:$port"
                val apiService = RetrofitProvider.create(baseUrl)

                // A blank token is replaced by a fixed placeholder, so the Bearer header always
                // has a value.
                val token = currentState.serverSettings.authToken.ifBlank { "dummy" }
                // Only the latest input is sent, and earlier chat messages are not included.
                val request = ChatCompletionRequest(
                    messages = listOf(
                        ApiMessage(role = "user", content = userInput)
                    )
                )

                val response = apiService.chatCompletion(
                    authToken = "Bearer $token",
                    request = request
                )

                // Missing choices, message or content, and whitespace-only content, all end up as
                // the empty-reply text.
                val assistantText = response.choices
                    ?.firstOrNull()
                    ?.message
                    ?.content
                    ?.trim()
                    .orEmpty()
                    .ifEmpty { "Пустой ответ от сервера" }

                replaceLoadingMessage(
                    newMessage = ChatMessage(
                        role = MessageRole.ASSISTANT,
                        text = assistantText
                    )
                )
            } catch (e: ConnectException) {
                // These network exceptions are caught before the general Exception clause, because
                // the first matching clause wins. They drop the placeholder and report through a
                // snackbar rather than a chat message.
                showConnectionError()
            } catch (e: UnknownHostException) {
                showConnectionError()
            } catch (e: SocketTimeoutException) {
                showConnectionError()
            } catch (e: Exception) {
                // Any other exception becomes an assistant message in place of the placeholder,
                // falling back to a generic text when it has no message.
                replaceLoadingMessage(
                    ChatMessage(
                        role = MessageRole.ASSISTANT,
                        text = "Ошибка: ${e.message ?: "неизвестная ошибка"}"
                    )
                )
            } finally {
                // Runs after success and after every caught failure, re-enabling sending.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    private fun showConnectionError() {
        removeLoadingMessage()
        _uiState.update {
            it.copy(
                snackbarMessage = "Сервер на Ubuntu не найден. Проверьте IP и запущен ли OpenClaw (или аналог)."
            )
        }
    }

    /**
     * Only the last loading message is replaced. If none is left, the message is appended instead,
     * so it is not lost.
     */
    private fun replaceLoadingMessage(newMessage: ChatMessage) {
        _uiState.update { currentState ->
            val updated = currentState.messages.toMutableList()
            val lastLoadingIndex = updated.indexOfLast { it.isLoading }
            if (lastLoadingIndex >= 0) {
                updated[lastLoadingIndex] = newMessage
            } else {
                updated.add(newMessage)
            }
            currentState.copy(messages = updated)
        }
    }

    private fun removeLoadingMessage() {
        _uiState.update { currentState ->
            val updated = currentState.messages.filterNot { it.isLoading }
            currentState.copy(messages = updated)
        }
    }
}
