/*
 * Lists categories from CategoryDao in a ListView through a SimpleCursorAdapter and opens dialogs
 * to add, edit or delete one. onStart reloads the cursor every time the screen starts, and
 * onDestroy releases it. The dialog classes cast their activity to CategoryListActivity and read
 * mAdapter from it, so they work only when hosted here. The changes themselves are left to
 * ConfirmDialogListener and CategoryEditListener, which receive the activity.
 */
package com.velbenor

import app.database.CategoryDao
import app.format.ViewFormatter
import app.settings.BaseActivity
import app.settings.CategoryEditListener
import app.settings.ConfirmDialogListener

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.Toast

import androidx.fragment.app.DialogFragment

public class CategoryListActivity : BaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Set in onCreate with no cursor. loadCategories supplies the cursor, and the edit dialog
     * reads rows from it by position.
     */
    lateinit var mAdapter: SimpleCursorAdapter

    /**
     * カテゴリー一覧
     */
    public fun loadCategories() {
        val cursor = CategoryDao.instance.queryAll()
        // changeCursor closes the cursor it replaces, so repeated loads do not leave old cursors
        // open.
        mAdapter.changeCursor(cursor)
        // カテゴリーがない場合
        if (cursor.count == 0) {
            Toast.makeText(this, R.string.guide_to_add_category, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only the row position is passed. EditCategoryDialog reads the row from mAdapter again, so
     * the position must still point at that category.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, itemId: Long) {
        // ダイアログ
        val fragment = EditCategoryDialog()
        val args = Bundle()
        args.putInt("position", position)
        fragment.arguments = args
        fragment.show(supportFragmentManager, "editDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)

        // 戻るボタンを表示
        getActionBar()?.setDisplayHomeAsUpEnabled(true)

        // ListViewオブジェクトを取得
        val listView: ListView = findViewById(R.id.category_list)

        // CursorAdapterオブジェクトを作成するための引数を用意する
        // あとからCursorを設定する
        val from = ViewFormatter.NAME_COLUMNS
        val resId = R.layout.category_row
        // from and to pair up by index: each column in NAME_COLUMNS fills the view with the
        // matching id in TEXT1_IDS.
        val to = ViewFormatter.TEXT1_IDS

        // CursorAdapterオブジェクトを作成して設定する
        mAdapter = SimpleCursorAdapter(this, resId, null, from, to, 0)
        // The adapter starts with a null cursor and flags 0, so it does no requerying of its own.
        // Rows appear once onStart calls loadCategories.
        listView.setAdapter(mAdapter)
        listView.setOnItemClickListener(this)
    }

    override fun onStart() {
        // The cursor comes first: super.onStart rebuilds an edit dialog that reads it.
        loadCategories()
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cursorをクローズする
        mAdapter.changeCursor(null)
    }

    // ボタンが押された
    public fun onAddButtonClicked(view: View?) {
        val fragment =
            AddCategoryDialog()
        fragment.show(supportFragmentManager, "addDialog")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            // 戻るボタンが押されたので前のアクティビティへ戻る
            val intent = Intent(this, VelbeNor::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return true
        }
        // Unlike the home button, other items go to BaseActivity.
        return super<BaseActivity>.onOptionsItemSelected(item)
    }

    /**
     * Asks for a new category name in a single text field. OK passes the field and the activity to
     * ConfirmDialogListener.
     */
    class AddCategoryDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The cast requires activity to be a CategoryListActivity.
            val rootView = activity as CategoryListActivity
            // ダイアログのレイアウトをインフレート
            val inflator = rootView.getLayoutInflater()
            val dialogView = inflator.inflate(R.layout.single_text1, null)
            val editText: EditText = dialogView.findViewById(R.id.text1)

            // ダイアログのビルダー
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.add_category)
            builder.setView(dialogView)

            // ボタン
            builder.setPositiveButton(R.string.ok, ConfirmDialogListener(editText, rootView))
            builder.setNegativeButton(android.R.string.cancel, null)

            // 作成
            return builder.create()
        }
    }

    class EditCategoryDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val rootView = activity as CategoryListActivity
            // ダイアログのレイアウトをインフレート
            val inflator = rootView.getLayoutInflater()
            val dialogView = inflator.inflate(R.layout.single_text1, null)
            val editText: EditText = dialogView.findViewById(R.id.text1)
            // getItem on the adapter returns its cursor moved to that position. requireArguments
            // throws if the dialog was shown without arguments.
            val category = rootView.mAdapter.getItem(requireArguments().getInt("position")) as Cursor

            // getColumnIndexOrThrow throws if the query lacks the _id or name column.
            val idIndex = category.getColumnIndexOrThrow("_id")
            val categoryId = category.getInt(idIndex)
            val nameIndex = category.getColumnIndexOrThrow("name")
            val categoryName: String = category.getString(nameIndex)

            editText.setText(categoryName)

            // ダイアログのビルダー
            val listener = CategoryEditListener(editText, categoryId, rootView)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.edit_category)
            builder.setView(dialogView)

            // ボタン
            builder.setPositiveButton(R.string.ok, listener)
            builder.setNeutralButton(R.string.delete, listener)
            builder.setNegativeButton(android.R.string.cancel, null)

            // 作成
            return builder.create()
        }
    }

    /**
     * Confirms deleting a category. The listener gets this dialog, the activity and the code 2.
     */
    class DeleteCategoryDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val rootView = activity as CategoryListActivity

            // ダイアログのビルダー
            val listener = ConfirmDialogListener(this, rootView, 2)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.confirmation)
            builder.setMessage(R.string.confirm_delete_category)

            // ボタン
            builder.setPositiveButton(R.string.delete, listener)
            builder.setNegativeButton(android.R.string.cancel, null)

            // 作成
            return builder.create()
        }
    }

    companion object {
        const val defaultPosition: Int = 0
    }
}
