package de.galrelin.marxversion.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.galrelin.marxversion.data.f

/** Kommentare einer Buchseite: die Nachrichten des Kapitel-Raums mit passender Seite, älteste zuerst. */
@Composable
fun CommentsSheet(vm: AppVm, kap: String, page: Int?, onClose: () -> Unit) {
    val all by vm.comments.collectAsStateWithLifecycle()
    val name by vm.mxName.collectAsStateWithLifecycle()
    val list = all[kap].orEmpty().filter { it.page == page }
    // Re-read after each reload: the first comment is what creates the session.
    val me by produceState<String?>(null, all) { value = vm.myUserId() }
    var text by remember { mutableStateOf("") }
    var nick by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    LaunchedEffect(kap) { vm.loadComments(kap) }

    ModalBottomSheet(onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            LazyColumn(Modifier.weight(1f, fill = false)) {
                if (list.isEmpty()) item(content = commentsEmptyItem)
                items(list, key = { it.id }) { c ->
                    // Long press deletes, but only one's own comment.
                    Column(Modifier.fillMaxWidth().combinedClickable(onClick = {},
                        onLongClick = { if (c.sender == me) vm.deleteComment(kap, c.id) }).padding(vertical = 6.dp)) {
                        Text(c.name + " · " + f("%1\$td.%1\$tm. %1\$tH:%1\$tM", c.ts), fontSize = 11.sp,
                            fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.secondary)
                        Text(c.text)
                    }
                }
            }
            // The name is asked only until one is stored (the first comment registers with it).
            if (name == null) OutlinedTextField(nick, { nick = it }, Modifier.fillMaxWidth(),
                placeholder = commentsNamePlaceholder, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = commentsPlaceholder)
                val ok = !busy && text.isNotBlank() && (name != null || nick.isNotBlank())
                val send: () -> Unit = {
                    busy = true
                    vm.postComment(kap, page, text, name ?: nick) { sent -> busy = false; if (sent) text = "" }
                }
                if (name == null) Button(send, enabled = ok, content = commentsFlagButton)
                else TextButton(send, enabled = ok, content = commentsFlagTextButton)
            }
        }
    }
}
