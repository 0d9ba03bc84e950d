/*
 * Turns the search box into updates of the activity's SearchViewModel.keyword. The button and the
 * keyboard action share search(), and the back view closes the screen.
 */
package com.ixravo.voice.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ixravo.voice.R
import com.ixravo.voice.model.SearchViewModel
import com.renlalio.baselibrary.utils.toast

/** Keyword search of voice files; the results are the ItemSearchResultFragment in the layout. */
class SearchActivity : AppCompatActivity(R.layout.activity_search) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the model to this activity, so anything asking the
        // activity for it gets the same keyword.
        val model = ViewModelProvider(this).get(SearchViewModel::class.java)
        val edit = findViewById<EditText>(R.id.searchEdit)
        fun search() {
            val word = edit.text.toString().trim()
            // Input that is blank or only whitespace just toasts. Otherwise the trimmed word is
            // set, and setting LiveData notifies observers even when the word equals the previous
            // one.
            if (word.isEmpty()) toast("请输入关键词") else model.keyword.value = word
        }
        findViewById<View>(R.id.searchBtn).setOnClickListener { search() }
        // Returns true for every editor action, so the keyboard's own handling is consumed.
        edit.setOnEditorActionListener { _, _, _ -> search(); true }
        findViewById<View>(R.id.searchBack).setOnClickListener { finish() }
    }
}
