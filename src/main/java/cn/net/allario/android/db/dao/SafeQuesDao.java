/*
 * Reads the security questions stored for the current version from the SafeQues table into FeeNote
 * objects ordered by qu_id, and returns an empty list when the inherited database field is null.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.FeeNote;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全问题数据访问对象
 */
public final class SafeQuesDao extends BaseDao {
    public SafeQuesDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 加载安全问题
     */
    public final List<FeeNote> loadQuestions() {
        List<FeeNote> safeQuestions = new ArrayList<FeeNote>();
        if (null != database) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM ").append("SafeQues").append(" where ");
            builder.append("ver='").append(this.version).append("' order by qu_id");

            Cursor cursor = database.rawQuery(builder.toString(), null);
            while (cursor.moveToNext()) {
                FeeNote safeQuestion = new FeeNote();

                // qu_id is read as text into title and qu_info into content. Null or empty values
                // become empty strings, so neither field is ever null in the result.
                String note_id = cursor.getString(cursor.getColumnIndex("qu_id"));
                if (StringUtils.isNotEmpty(note_id)) {
                    safeQuestion.title = note_id;
                } else {
                    safeQuestion.title = "";
                }

                String content = cursor.getString(cursor.getColumnIndex("qu_info"));
                if (StringUtils.isNotEmpty(content)) {
                    safeQuestion.content = content;
                } else {
                    safeQuestion.content = "";
                }

                safeQuestions.add(safeQuestion);
            }

            // The cursor is closed only after every row has been copied into the list.
            cursor.close();
        }
        return safeQuestions;
    }
}
