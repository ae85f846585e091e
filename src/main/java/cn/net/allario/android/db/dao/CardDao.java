/*
 * Reads and writes card-holder records in the CardReal table, keyed by card number plus the
 * version tag from BaseDao. Both save methods first call queryCard to learn whether a row exists,
 * then insert or update it. saveCard always stores the resident ID card type, while
 * saveCardWithType stores the caller's type. With a null database handle, every method does
 * nothing and queryCard returns a blank RealNameInfo.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.model.sms.RealNameInfo;

/**
 * <b>银行卡持卡人信息数据库操作实体类</b>
 */
public final class CardDao extends BaseDao {
    public CardDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 根据卡号查找持卡人信息
     *
     * @param cardno 卡号
     * @return RealNameInfo
     */
    public final RealNameInfo queryCard(String cardno) {
        Cursor cursor;
        RealNameInfo realNameInfo = new RealNameInfo();
        if (this.database != null) {
            // The version tag is spliced into the SQL text while the card number is bound, so rows
            // saved under another version are invisible here.
            String sql = "SELECT * FROM CardReal where ver='" + version + "' and cardsno=?";
            // String.valueOf turns a null card number into the text "null", so it is looked up as
            // that literal.
            cursor = this.database.rawQuery(sql, new String[]{String.valueOf(cardno)});
            // Only the first matching row is read. With no match, the returned object keeps its
            // defaults, which the save methods rely on.
            if (cursor.moveToFirst()) {
                realNameInfo.realName = cursor.getString(cursor
                        .getColumnIndex("person_name"));
                realNameInfo.certCode = cursor.getString(cursor
                        .getColumnIndex("person_id"));
                String idType = cursor.getString(cursor
                        .getColumnIndex("id_type"));
                // A stored empty type falls back to the resident ID card type, so a hit always
                // carries a type.
                if (StringUtils.isEmpty(idType))
                    idType = "居民身份证";
                realNameInfo.idType = idType;
                realNameInfo.verified = true;
                // authState 1 marks a found row; the save methods compare against -1 to choose
                // between insert and update.
                realNameInfo.authState = 1;
            }
            cursor.close();
        }
        return realNameInfo;
    }

    /**
     * 保存持卡人信息
     *
     * @param cardno     卡号
     * @param personName 姓名
     * @param personCard 身份证
     */
    public final void saveCard(String cardno, String personName, String personCard) {
        if (this.database != null) {
            RealNameInfo info = queryCard(cardno);
            String sql;
            Object[] args;

            // An authState of -1 is taken to mean no row exists yet.
            if (info.authState == -1) {
                sql = "INSERT INTO CardReal(ver,cardsno,person_name,person_id,id_type)"
                        + " VALUES('" + version + "',?,?,?,'居民身份证')";
                args = new Object[]{String.valueOf(cardno), String.valueOf(personName), String.valueOf(personCard)};
            } else {
                sql = "update CardReal set person_name=?,person_id=?,id_type='居民身份证'"
                        + " where ver='" + version + "' and cardsno=?";
                args = new Object[]{String.valueOf(personName), String.valueOf(personCard), String.valueOf(cardno)};
            }

            this.database.execSQL(sql, args);
        }
    }

    public final void saveCardWithType(String cardno, String personName, String personCard, String idType) {
        if (this.database != null) {
            RealNameInfo info = queryCard(cardno);
            String sql;
            Object[] args;

            if (info.authState == -1) {
                sql = "INSERT INTO CardReal(ver,cardsno,person_name,person_id,id_type)"
                        + " VALUES('" + version + "',?,?,?,?)";
                args = new Object[]{String.valueOf(cardno), String.valueOf(personName), String.valueOf(personCard),
                        String.valueOf(idType)};
            } else {
                sql = "update CardReal set person_name=?,person_id=?"
                        + ",id_type=?" +
                        " where ver='" + version + "' and cardsno=?";
                args = new Object[]{String.valueOf(personName), String.valueOf(personCard), String.valueOf(idType),
                        String.valueOf(cardno)};
            }
            this.database.execSQL(sql, args);
        }
    }
}
