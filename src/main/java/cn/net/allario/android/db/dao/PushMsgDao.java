/*
 * Stores push messages in the PushMsg table and serves them per version and per recipient. A
 * message with an empty uid is public. loadMessages, countUnread, markAllRead and deleteMessages
 * each append the same uid filter, built from two optional user ids, so each sees public messages
 * plus those addressed to whichever of the two ids is non-empty. The new column tracks read state:
 * insertMessage writes '1', markRead and markAllRead set it to '0', and countUnread counts the '1'
 * rows. markRead and deleteMessage select a single row by its id with no version condition.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 消息服务数据访问对象
 */
public final class PushMsgDao extends BaseDao {
    public PushMsgDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 转义为SQL字符串常量
     */
    private static String quote(Object value) {
        // Wraps the text in single quotes and doubles embedded quotes. A null argument turns into
        // the text null, so a null uid matches rows whose uid is literally that word rather than
        // public rows.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 加载消息列表
     */
    public final List<PushMessage> loadMessages(String uid1, String uid2) {
        List<PushMessage> msgs = new ArrayList<PushMessage>();
        if (null != database) {
            StringBuilder selectSql = new StringBuilder();
            selectSql.append("SELECT * FROM ").append("PushMsg").append(" where ");
            selectSql.append("ver='").append(this.version).append("' ");

            // Worked cases: uid1 empty and uid2 u7 appends and (uid='' or uid='u7'). Both empty
            // keeps only public rows. Both set gives three alternatives: public, uid1 or uid2. The
            // same four-way choice is repeated in countUnread, markAllRead and deleteMessages, so
            // they must be changed together to stay consistent.
            if (StringUtils.isEmpty(uid1)) {
                if (StringUtils.isNotEmpty(uid2)) {
                    //代表个人消息和公共消息
                    selectSql.append("and (uid='' or uid=").append(quote(uid2)).append(") ");
                } else {
                    //代表公共消息
                    selectSql.append("and uid='' ");
                }
            } else {
                if (StringUtils.isNotEmpty(uid2)) {
                    //代表个人消息(uid1或uid2)和公共消息
                    selectSql.append("and (uid='' or uid=").append(quote(uid1)).append(" or uid=").append(quote(uid2)).append(") ");
                } else {
                    //代表个人消息(uid1)和公共消息
                    selectSql.append("and (uid='' or uid=").append(quote(uid1)).append(") ");
                }
            }

            // The order is newest first by the local insertion column time, not by the
            // caller-supplied mtime.
            selectSql.append(" order by time desc");

            Cursor cursor = database.rawQuery(selectSql.toString(), null);
            while (cursor.moveToNext()) {
                PushMessage msg = new PushMessage();
                // id is the UUID string generated by insertMessage, and it is the key that
                // markRead and deleteMessage take.
                msg.id = cursor.getString(cursor.getColumnIndex("id"));
                msg.uid = cursor.getString(cursor.getColumnIndex("uid"));

                msg.time = cursor.getString(cursor.getColumnIndex("time"));
                msg.mtime = cursor.getString(cursor.getColumnIndex("mtime"));
                msg.ticker = cursor.getString(cursor.getColumnIndex("ticker"));
                msg.title = cursor.getString(cursor.getColumnIndex("title"));
                msg.content = cursor.getString(cursor.getColumnIndex("content"));
                msg.flag = cursor.getString(cursor.getColumnIndex("flag"));
                // status holds the raw new column, where '1' means unread and '0' means read.
                msg.status = cursor.getString(cursor.getColumnIndex("new"));

                msgs.add(msg);
            }
            cursor.close();
        }
        return msgs;
    }

    /**
     * 查询用户未读消息数量
     */
    public final int countUnread(String uid1, String uid2) {
        // Stays 0 when there is no database. Otherwise count(*) yields exactly one row, read
        // below.
        int count = 0;
        if (null != database) {
            StringBuilder selectSql = new StringBuilder();
            selectSql.append("SELECT count(*) FROM ").append("PushMsg").append(" where ");
            selectSql.append("ver='").append(this.version).append("' ");

            if (StringUtils.isEmpty(uid1)) {
                if (StringUtils.isNotEmpty(uid2)) {
                    //代表个人消息和公共消息
                    selectSql.append("and (uid='' or uid=").append(quote(uid2)).append(") ");
                } else {
                    //代表公共消息
                    selectSql.append("and uid='' ");
                }
            } else {
                if (StringUtils.isNotEmpty(uid2)) {
                    //代表个人消息(uid1或uid2)和公共消息
                    selectSql.append("and (uid='' or uid=").append(quote(uid1)).append(" or uid=").append(quote(uid2)).append(") ");
                } else {
                    //代表个人消息(uid1)和公共消息
                    selectSql.append("and (uid='' or uid=").append(quote(uid1)).append(") ");
                }
            }

            // Adding new='1' to the shared recipient filter turns the query into an unread count
            // for exactly the set loadMessages would list.
            selectSql.append(" and new='1'");
            Cursor cursor = database.rawQuery(selectSql.toString(), null);
            if (cursor.moveToNext()) count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * 插入最新消息
     *
     * @return 消息id
     */
    public final String insertMessage(String uid, String marketTime, String ticker, String title, String content, String flag) {
        String id = null;
        if (null != database) {
            // The id is generated here instead of by the database, so it can be returned without a
            // second query. It stays null when the database is missing.
            id = UUID.randomUUID().toString();
            StringBuilder upSql = new StringBuilder();
            upSql.append("INSERT INTO ").append("PushMsg").append("(id,ver,uid,time,mtime,ticker,title,content,flag,new) values(");
            upSql.append("'").append(id).append("',");
            upSql.append("'").append(this.version).append("',");
            upSql.append(quote(uid)).append(",");
            // time records when the message was stored locally, while the caller's marketTime goes
            // into mtime.
            upSql.append("'").append(StringUtils.getCurrDateTime()).append("',");
            upSql.append(quote(marketTime)).append(",");
            upSql.append(quote(ticker)).append(",");
            upSql.append(quote(title)).append(",");
            upSql.append(quote(content)).append(",");
            upSql.append(quote(flag)).append(",");
            // Every newly inserted message starts unread.
            upSql.append("'1')");
            database.execSQL(upSql.toString());
        }
        return id;
    }

    /**
     * 标记消息为已读取
     */
    public final void markRead(String msgId) {
        if (null != database) {
            StringBuilder updateSql = new StringBuilder();
            updateSql.append("update ").append("PushMsg").append(" set ");
            // There is no version condition, so the id alone selects the row.
            updateSql.append("new='0' where id=").append(quote(msgId));
            database.execSQL(updateSql.toString());
        }
    }

    /**
     * 标记用户所有消息为已读取
     */
    public final void markAllRead(String uid1, String uid2) {
        if (null != database) {
            StringBuilder updateSql = new StringBuilder();
            updateSql.append("update ").append("PushMsg").append(" set ");
            updateSql.append("new='0' where ");
            updateSql.append("ver='").append(this.version).append("' ");

            if (StringUtils.isEmpty(uid1)) {
                if (StringUtils.isNotEmpty(uid2)) {
                    //代表个人消息和公共消息
                    updateSql.append("and (uid='' or uid=").append(quote(uid2)).append(") ");
                } else {
                    //代表公共消息
                    updateSql.append("and uid='' ");
                }
            } else {
                if (StringUtils.isNotEmpty(uid2)) {
                    //代表个人消息(uid1或uid2)和公共消息
                    updateSql.append("and (uid='' or uid=").append(quote(uid1)).append(" or uid=").append(quote(uid2)).append(") ");
                } else {
                    //代表个人消息(uid1)和公共消息
                    updateSql.append("and (uid='' or uid=").append(quote(uid1)).append(") ");
                }
            }

            // Rows already at '0' are excluded, so only unread messages within the recipient
            // filter are touched.
            updateSql.append(" and new='1'");
            database.execSQL(updateSql.toString());
        }
    }

    /**
     * 删除用户消息
     */
    public final void deleteMessage(String msgId) {
        // An empty id is ignored, so no delete is issued for it.
        if (null != database && StringUtils.isNotEmpty(msgId)) {
            StringBuilder delSql = new StringBuilder();
            delSql.append("delete from ").append("PushMsg").append(" where ");
            delSql.append("id=").append(quote(msgId));
            database.execSQL(delSql.toString());
        }
    }

    /**
     * 删除用户所有消息
     */
    public final void deleteMessages(String uid1, String uid2) {
        if (null == database) return;
        StringBuilder delSql = new StringBuilder();
        delSql.append("delete from ").append("PushMsg").append(" where ");
        delSql.append("ver='").append(this.version).append("' ");

        // When both ids are empty, every public message of this version is deleted.
        if (StringUtils.isEmpty(uid1)) {
            if (StringUtils.isNotEmpty(uid2)) {
                //代表个人消息和公共消息
                delSql.append("and (uid='' or uid=").append(quote(uid2)).append(") ");
            } else {
                //代表公共消息
                delSql.append("and uid='' ");
            }
        } else {
            if (StringUtils.isNotEmpty(uid2)) {
                //代表个人消息(uid1或uid2)和公共消息
                delSql.append("and (uid='' or uid=").append(quote(uid1)).append(" or uid=").append(quote(uid2)).append(") ");
            } else {
                //代表个人消息(uid1)和公共消息
                delSql.append("and (uid='' or uid=").append(quote(uid1)).append(") ");
            }
        }

        // There is no read-state condition, so read and unread messages are removed alike.
        database.execSQL(delSql.toString());
    }

}
