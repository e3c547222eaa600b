/*
 * Lets the user pick a period, category, tags and memo, see the totals for that choice, and then
 * delete the matching items or change their category. CustomViewInputFragment, preset to this
 * month, reports the choice through onRangeSelected. That method swaps in a TotalsFragment and
 * keeps its arguments in mArgs. The two button callbacks open dialogs that read mArgs, so a range
 * must be chosen first. Confirming DeleteConfirmDialog calls back into onClick, which rebuilds a
 * WHERE clause from mArgs, deletes from the items table, shows the count and pops back to the
 * input screen.
 */
package com.velbenor

import app.database.CategoryDao
import app.database.CurrencyRegistry
import app.database.ItemSeriesDao
import app.format.AmountFormatUtils
import app.format.TagBinder
import app.settings.BaseActivity
import app.settings.CustomViewInputFragment
import app.settings.DateSeriesCallback
import app.settings.DialogClickListener2
import app.settings.Refreshable
import app.settings.Tag
import app.settings.TotalsFragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment


import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

// アクティビティ
class BulkUpdateActivity : BaseActivity(),
    DateSeriesCallback,
    Refreshable,
    DialogInterface.OnClickListener {

    // 合計の入力欄
    lateinit var mInputFragment: CustomViewInputFragment
    // 合計の検索条件
    lateinit var mArgs: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        // 戻るボタンを表示
        val ab = actionBar!!
        ab.setDisplayHomeAsUpEnabled(true)

        // ナビゲーションドロワーを無効にする
        val drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        // Locked closed, the drawer cannot be swiped open on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        /**
         * 今月の合計入力欄
         */
        val first = AmountFormatUtils.today().apply {
            // If the day of month is 1, the month steps back one and the day stays 1; otherwise
            // the day is set to 1. A 15 March date gives 1 March, and a 1 March date gives 1
            // February.
            if (get(Calendar.DAY_OF_MONTH) == 1) {
                set(Calendar.MONTH, get(Calendar.MONTH) - 1) // 先月になる
            } else {
                set(Calendar.DAY_OF_MONTH, 1) // 1日とする
            }
        }
        mInputFragment = CustomViewInputFragment.newInstance(first, AmountFormatUtils.today())
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.month_input, mInputFragment)
            commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // 戻るボタンが押されたので前のアクティビティへ戻る
            val intent = Intent(this, VelbeNor::class.java)
            // CLEAR_TOP finishes the activities above an existing VelbeNor instead of stacking
            // a new one.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return true
        }
        // Other menu items are reported as not handled, without asking BaseActivity.
        return false
    }

    override fun onEndDateChanged(date: GregorianCalendar?) {
    }

    override fun onRangeSelected(
        start: GregorianCalendar,
        end: GregorianCalendar,
        categoryId: Int,
        tagIdMap: SparseIntArray,
        memo: String
    ) {
        // One transaction both removes the input fragment and adds the totals. Because it goes on
        // the back stack, popping it brings the input fragment back.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.apply {
            // The four animations are for enter, exit, pop enter and pop exit, so the same slide
            // plays when going back.
            setCustomAnimations(R.anim.slide_in_top,
            R.anim.slide_out_bottom,
            R.anim.slide_in_top,
            R.anim.slide_out_bottom)
            remove(mInputFragment)
        }
        // 新たな期間の合計を表示
        val fragment = TotalsFragment()
        val newArgs = Bundle()
        AmountFormatUtils.putStartDate(newArgs, start)
        AmountFormatUtils.putEndDate(newArgs, end)
        newArgs.putInt("category_id", categoryId)
        // The tag map is turned into a string here and parsed back with TagBinder.parseTagIds in
        // onClick.
        newArgs.putString("tag", TagBinder.formatTagIds(tagIdMap))
        newArgs.putString("memo", memo)
        newArgs.putInt("actionBarTextId", R.string.delete)
        newArgs.putInt("actionBar2TextId", R.string.change_category)
        // onButton2Clicked and onClick read mArgs, so they depend on this having run first. The
        // same Bundle is also the fragment's arguments.
        mArgs = newArgs
        fragment.arguments = newArgs
        transaction.apply {
            replace(R.id.fragment_container, fragment)
            addToBackStack(null)
            commit()
        }
    }

    override fun onStartDateChanged(date: GregorianCalendar?) {
    }

    // ボタンが押された
    override fun onButton2Clicked() {
        val fragment = UpdateCategoryDialog()
        fragment.arguments = mArgs // 期間の合計のパラメータを渡す
        fragment.show(supportFragmentManager, "updateCategoryDialog")
    }

    override fun onButton1Clicked() {
        // The dialog's Delete button calls this activity's onClick, because the dialog casts its
        // activity to the listener.
        DeleteConfirmDialog().show(supportFragmentManager, "deleteDialog")
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 確認ダイアログでOKボタンが押された
            val seriesDao = ItemSeriesDao.sInstance
            val dfCategoryId = 0
            // A category id of 0 or below, the default, adds no category condition.
            val categoryId = mArgs.getInt("category_id", dfCategoryId)
            val dfDate = -1
            // -1 marks a missing date, and the period filter is used only when both ends are above
            // zero.
            val startDate = mArgs.getInt("start_date", dfDate)
            val endDate = mArgs.getInt("end_date", dfDate)
            val tagIdMap = SparseIntArray()
            val builder = StringBuilder(512)
            val dfTags = ""
            TagBinder.parseTagIds(tagIdMap, mArgs.getString("tag", dfTags))
            val memo = mArgs.getString("memo")
            val paramList: ArrayList<String> = ArrayList(16)
            if (categoryId > 0) {
                builder.append("category_id= ?")
                paramList.add(categoryId.toString())
            }
            if (startDate > 0 && endDate > 0) {
                // 期間指定
                if (paramList.isNotEmpty()) {
                    builder.append(" AND ")
                }
                builder.append("(item_date >= ?) ")
                builder.append(" AND ")
                builder.append("(item_date <= ?) ")
                paramList.add(startDate.toString())
                paramList.add(endDate.toString())
            }

            // タグはOR条件
            var firstTag = true
            for (i in 0 until tagIdMap.size()) {
                val tagId = tagIdMap.keyAt(i)
                val tagFlag = tagIdMap.valueAt(i)
                if (tagFlag == 0) {
                    // OFF
                    continue
                }
                val tag = CurrencyRegistry.sTag.get(tagId) as Tag
                if (tag.id == -1) {
                    // 見つからない
                    continue
                }
                if (firstTag) {
                    if (paramList.isNotEmpty()) {
                        builder.append(" AND ")
                    }
                    builder.append('(')
                    firstTag = false
                } else {
                    builder.append(" OR ")
                }

                builder.append("tag_ids LIKE ? ")
                // Braces around the id keep tag 5 from matching {15}, because the pattern is
                // %{5}%.
                paramList.add("%{$tagId}%")
            }
            if (!firstTag) {
                builder.append(')')
            }

            // 備考
            if (memo?.isEmpty() == false) {
                if (paramList.isNotEmpty()) {
                    builder.append(" AND ")
                }
                builder.append("memo LIKE ? ")
                paramList.add("%${memo}%")
            }

            // 削除
            val whereCondition = builder.toString()
            val paramArray = paramList.toTypedArray()
            // Example: category 3, both dates set, tags 5 and 8 on and memo tax give category_id=
            // ? AND (item_date >= ?)  AND (item_date <= ?)  AND (tag_ids LIKE ?  OR tag_ids LIKE ?
            // ) AND memo LIKE ? with values 3, start, end, %{5}%, %{8}% and %tax%. The returned
            // row count is shown in the toast.
            val numDeleted = seriesDao.database.delete("items", whereCondition, paramArray)
            val text = getString(R.string.records_deleted, numDeleted)
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this, text, duration)
            toast.show()

            // 入力画面へ戻る
            supportFragmentManager.run {
                // With no name and flags 0, only the top entry is popped. The totals fragment
                // goes, and the input fragment removed in the same transaction returns.
                popBackStack(
                    null,
                    0
                )
            }
        }
    }

    /**
     * カテゴリー変更ダイアログ
     */
    class UpdateCategoryDialog : DialogFragment() {

        /**
         * カテゴリーのカーソル
         */
        lateinit var mCategoryCursor: Cursor

        /**
         * Builds a single-choice list over all categories with OK and Cancel buttons. The cursor
         * is kept in mCategoryCursor so onDestroy can close it.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // ダイアログのビルダー
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.change_category)

            // カテゴリーのクエリー
            mCategoryCursor = CategoryDao.instance.queryAll()
            val itemClicked = -1
            // Rows show the name column, -1 checks no row at first, and item taps have no listener
            // of their own.
            builder.setSingleChoiceItems(
                mCategoryCursor,
                itemClicked,
                "name",
                null
            )

            // ボタン
            val listener = DialogClickListener2(0, this)
            builder.setPositiveButton(android.R.string.ok, listener)
            builder.setNegativeButton(android.R.string.cancel, listener)

            // 作成
            return builder.create()
        }

        override fun onDestroy() {
            super.onDestroy()
            // mCategoryCursor is set only in onCreateDialog(), so this throws if it never ran.
            mCategoryCursor.close()
        }
    }

    /**
     * 記録削除の確認ダイアログ
     */
    class DeleteConfirmDialog : DialogFragment() {

        /**
         * The cast makes the hosting activity a precondition: it must implement
         * DialogInterface.OnClickListener, as BulkUpdateActivity does, to receive the Delete
         * click.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // ダイアログのビルダー
            val parent = activity
            val builder = AlertDialog.Builder(parent)
            builder.setTitle(R.string.confirmation)

            // ボタン
            builder.setPositiveButton(R.string.delete, parent as DialogInterface.OnClickListener)
            // A null listener means Cancel just dismisses the dialog.
            builder.setNegativeButton(android.R.string.cancel, null)

            // 作成
            return builder.create()
        }
    }

}
