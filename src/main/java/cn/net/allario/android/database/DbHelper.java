/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. onCreate builds every
 * table on a fresh install, and onUpgrade runs when the stored version is below DB_VERSION,
 * choosing its steps by the old version. Each create helper drops its indexes and table before
 * creating them again, so calling one wipes that table's rows; only the SafeQues helper inserts
 * data. Every table carries a ver column, and most indexes start with it, so rows are looked up
 * per ver value.
 */
package cn.net.allario.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.net.allario.android.constant.AppConfig;

/**
 * 数据库管理类
 * <p/>
 * 在onCreate()中构建初始表，在onUpgrade()中升级数据表
 */
public final class DbHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "myJft.db";

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on existing installs,
   * so the schema built by onCreate must match what the upgrade steps produce for the new number.
   */
  private static final int DB_VERSION = 8;

  /**
   * 构造函数
   * @param context 上下文
   */
  public DbHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // Builds the full current schema, including the ticker and mtime columns in PushMsg, so a
    // fresh install needs none of the ALTER steps.
    createSysParamTable(db);
    createFeeAreaTable(db);
    createFeeSubTable(db);
    createFeeOrderTable(db);
    createUserFeesMd5Table(db);
    createUserFeesTable(db);
    createLoginTable(db);
    createSafeQuesTable(db);
    createCardRealTable(db);
    createPushMsgTable(db);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Installs at version 4 or below get the eight original tables rebuilt from scratch, which
    // drops any rows they held, including Login and UserFees.
    if (oldVersion <= 4) {
      createSysParamTable(db);
      createFeeAreaTable(db);
      createFeeSubTable(db);
      createFeeOrderTable(db);
      createUserFeesMd5Table(db);
      createUserFeesTable(db);
      createLoginTable(db);
      createSafeQuesTable(db);
    }

    // Cumulative with the step above. An install at version 5 keeps its older tables and only
    // gains CardReal and PushMsg, already created with ticker and mtime, so the later ALTER steps
    // are skipped for it.
    if (oldVersion <= 5) {
      createCardRealTable(db);
      createPushMsgTable(db);
    }

    // At version 6, PushMsg has neither later column: this step adds ticker and the next adds
    // mtime. At version 7, only mtime is added.
    if (oldVersion == 6) {
      try {
        // Any failure, such as the column already existing, is caught and dropped, so the upgrade
        // carries on.
        db.execSQL("ALTER TABLE PushMsg ADD COLUMN ticker varchar(100);");
      } catch (Exception ex) {
      }
    }

    if (oldVersion == 6 || oldVersion == 7) {
      try {
        db.execSQL("ALTER TABLE PushMsg ADD COLUMN mtime varchar(50);");
      } catch (Exception ex) {
      }
    }
  }

  private static void createSafeQuesTable(SQLiteDatabase db) {
    // 安全问题表，包含关键字qu_id、问题描述
    db.execSQL("drop index if exists idx_SafeQues_id");
    db.execSQL("drop table if exists SafeQues");
    db.execSQL("create table if not exists SafeQues(" +
        "ver char(1)," +
        "qu_id varchar(10)," +
        "qu_info varchar(100)," +
        "create_time varchar(50)" +
        ")");

    db.execSQL("create index idx_SafeQues_id on SafeQues(ver,qu_id)");

    // The questions ship with the app: nothing else writes this table, and SafeQuesFrag offers
    // what it holds (ids as the server stores the answers).
    String[] questions = {"您出生的城市是?", "您就读的小学校名是?", "您最喜欢的一本书是?",
        "您父亲的姓名是?", "您母亲的姓名是?", "您最喜欢的运动是?"};
    for (int i = 0; i < questions.length; i++) {
      ContentValues row = new ContentValues();
      // AppConfig.appType must be at least one character long. Its first character is stored as
      // ver, so the rows fall under the ver part of the index, and create_time is left null.
      row.put("ver", AppConfig.appType.substring(0, 1));
      // Ids run 1 to 6 in array order; for example, the fourth question gets qu_id "4". Reordering
      // the array changes which id each question has.
      row.put("qu_id", String.valueOf(i + 1));
      row.put("qu_info", questions[i]);
      db.insert("SafeQues", null, row);
    }
  }

  private static void createLoginTable(SQLiteDatabase db) {
    db.execSQL("drop index if exists idx_Login_loginid");
    db.execSQL("drop index if exists idx_Login_logintype");
    db.execSQL("drop index if exists idx_Login_logintime");
    db.execSQL("drop table if exists Login");
    db.execSQL(
        "create table if not exists Login(" +
            "ver char(1)," +
            "login_id varchar(50)," +
            "login_type int," +
            "login_pwd varchar(60)," +
            "create_time varchar(50)," +
            "login_time varchar(50)" +
            ")"
    );

    // Three indexes, each led by ver, cover lookups by login_id, by login_time and by login_type.
    db.execSQL("create index idx_Login_loginid on Login(ver,login_id)");
    db.execSQL("create index idx_Login_logintime on Login(ver,login_time)");
    db.execSQL("create index idx_Login_logintype on Login(ver,login_type)");
  }

  private static void createFeeOrderTable(SQLiteDatabase db) {
    db.execSQL("drop index if exists idx_FeeOrder_time");
    db.execSQL("drop index if exists idx_FeeOrder_feeid");
    db.execSQL("drop index if exists idx_FeeOrder_lsh");
    db.execSQL("drop table if exists FeeOrder");
    // id is a text primary key, so each id can appear once. fee_money and pay_money are integer
    // columns, while balance_money is stored as text.
    db.execSQL(
        "create table if not exists FeeOrder(" +
            "id varchar(50) primary key," +
            "ver char(1)," +
            "lsh varchar(25)," +
            "uid varchar(30)," +
            "fee_id int," +
            "fee_sub_code varchar(40)," +
            "area_code varchar(20)," +
            "user_id varchar(80)," +
            "input_user_name varchar(80)," +
            "phone varchar(30)," +
            "user_name varchar(80)," +
            "addr varchar(100)," +
            "query_lsh varchar(25)," +
            "query_time varchar(50)," +
            "balance_money varchar(20)," +
            "fee_money int," +
            "flag varchar(10)," +
            "pay_money int," +
            "pay_time varchar(50)," +
            "pay_status varchar(20)," +
            "query_result text," +
            "pay_mode text," +
            "pay_result text" +
            ")"
    );

    // Indexes serve lookups by query_lsh, by uid with fee_id, and by query_time, each within one
    // ver.
    db.execSQL("create index idx_FeeOrder_lsh on FeeOrder(ver, query_lsh)");
    db.execSQL("create index idx_FeeOrder_feeid on FeeOrder(ver, uid, fee_id)");
    db.execSQL("create index idx_FeeOrder_time on FeeOrder(ver, query_time)");
  }

  private static void createFeeAreaTable(SQLiteDatabase db) {
    // 缴费地区表，包含主键数字ID、序号、缴费分类的地区编码、地区名称
    db.execSQL("drop index if exists idx_FeeArea_feeid");
    db.execSQL("drop index if exists idx_FeeArea_areaid");
    db.execSQL("drop table if exists FeeArea");
    // id uses autoincrement, so ids of deleted rows are not handed out again.
    db.execSQL("create table if not exists FeeArea(" +
        "id integer primary key autoincrement," +
        "ver char(1)," +
        "fee_id int," +
        "serial int," +
        "area_code varchar(20)," +
        "area_name varchar(80)," +
        "area_head varchar(10)," +
        "fee_sub varchar(1024)" +
        ")");

    // One index covers lookups by fee_id and serial, the other by fee_id and area_code, both
    // within a ver.
    db.execSQL("create index idx_FeeArea_feeid on FeeArea(ver, fee_id, serial)");
    db.execSQL("create index idx_FeeArea_areaid on FeeArea(ver, fee_id, area_code)");
  }

  private static void createFeeSubTable(SQLiteDatabase db) {
    // 缴费子项，包含主键数字ID、序号、缴费分类的子项编码、子项名称
    db.execSQL("drop index if exists idx_FeeSub_feesub");
    db.execSQL("drop index if exists idx_FeeSub_feeid");
    db.execSQL("drop table if exists FeeSub");
    db.execSQL("create table if not exists FeeSub(" +
        "id integer primary key autoincrement," +
        "ver char(1)," +
        "fee_id int," +
        "serial int," +
        "fee_sub_code varchar(20)," +
        "fee_sub_name varchar(100)" +
        ")");

    // Same pattern as FeeArea: lookups by serial and by fee_sub_code within a fee_id and ver.
    db.execSQL("create index idx_FeeSub_feeid on FeeSub(ver, fee_id, serial)");
    db.execSQL("create index idx_FeeSub_feesub on FeeSub(ver, fee_id, fee_sub_code)");
  }

  private static void createSysParamTable(SQLiteDatabase db) {
    // 系统参数表，包含参数ID(pid)、参数值
    db.execSQL("drop index if exists idx_SysParam_id");
    db.execSQL("drop table if exists SysParam");
    db.execSQL("create table if not exists SysParam(" +
        "ver char(1), " +
        "pid integer, " +
        "pvalue varchar(300)" +
        ")");

    // The index on ver and pid is not unique, so the table itself does not stop two rows for the
    // same pid.
    db.execSQL("create index idx_SysParam_id on SysParam(ver, pid)");
  }

  private static void createUserFeesTable(SQLiteDatabase db) {
    // 用户缴费信息表，包含主键数字ID(ufid)、建档日期、当前状态(flag)、缴费分类、缴费子项
    db.execSQL("drop index if exists idx_UserFees_uid");
    db.execSQL("drop index if exists idx_UserFees_feeid");
    db.execSQL("drop table if exists UserFees");
    // ufid autoincrements; the indexes below serve lookups by uid and by fee_id with lsh.
    db.execSQL(
        "create table if not exists UserFees(" +
            "ufid integer primary key autoincrement, " +
            "create_time varchar(50)," +
            "flag varchar(10)," +
            "ver char(1)," +
            "uid varchar(30)," +
            "lsh varchar(20)," +
            "fee_id integer, " +
            "fee_sub_code varchar(20)," +
            "area_code varchar(20)," +
            "user_id varchar(50)," +
            "input_user_name varchar(80)," +
            "user_name varchar(80)," +
            "addr varchar(100)," +
            "phone varchar(30)" +
            ")"
    );

    db.execSQL("create index idx_UserFees_uid on UserFees(ver,uid)");
    db.execSQL("create index idx_UserFees_feeid on UserFees(ver,fee_id,lsh)");
  }

  private static void createUserFeesMd5Table(SQLiteDatabase db) {
    // 用户MD5账单信息表
    db.execSQL("drop index if exists idx_UserFeesMD5_uid");
    db.execSQL("drop table if exists UserFeesMD5");
    db.execSQL("create table if not exists UserFeesMD5(" +
        "ver char(1)," +
        "uid varchar(30), " +
        "md5 varchar(100), " +
        "create_time varchar(50)" +
        ")");

    // Not unique either, so one uid can hold several md5 rows unless the writer replaces them.
    db.execSQL("create index idx_UserFeesMD5_uid on UserFeesMD5(ver, uid)");
  }

  private static void createCardRealTable(SQLiteDatabase db) {
    // 持卡人实名认证信息表
    db.execSQL("drop index if exists idx_CardReal_cardsno");
    db.execSQL("drop table if exists CardReal");
    // CardReal is created here and in onUpgrade for old installs, but this class writes no rows to
    // it.
    db.execSQL(
        "create table if not exists CardReal(" +
            "ver char(1)," +
            "cardsno varchar(30), " +
            "person_name varchar(80), " +
            "id_type varchar(30)," +
            "person_id varchar(50)" +
            ")"
    );

    db.execSQL("create index idx_CardReal_cardsno on CardReal(ver, cardsno)");
  }

  private static void createPushMsgTable(SQLiteDatabase db) {
    // 推送消息信息表
    db.execSQL("drop index if exists idx_PushMsg_uid");
    db.execSQL("drop index if exists idx_PushMsg_time");
    db.execSQL("drop index if exists idx_PushMsg_new");
    db.execSQL("drop table if exists PushMsg");
    // This column set already includes ticker and mtime, matching what the ALTER steps give a
    // version 6 or 7 install.
    db.execSQL(
        "create table if not exists PushMsg(" +
            "id varchar(50) primary key," +
            "ver char(1)," +
            "uid varchar(30)," +
            "time varchar(50)," +
            "mtime varchar(50)," +
            "ticker varchar(100)," +
            "title varchar(100)," +
            "content text," +
            "flag varchar(20)," +
            "new char(1)" +
            ")"
    );

    db.execSQL("create index idx_PushMsg_uid on PushMsg(ver, uid)");
    // Unlike the other indexes, time and new are indexed on their own, without ver.
    db.execSQL("create index idx_PushMsg_time on PushMsg(time)");
    db.execSQL("create index idx_PushMsg_new on PushMsg(new)");
  }
}
