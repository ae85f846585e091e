/*
 * Process-wide gateway to the app database. A lazily created singleton opens a writable handle
 * through DbHelper and hands it to short-lived DAO objects for each read or write. Lists such as
 * settings, fee areas, fee subs, system params and user fees are cached in fields; most are filled
 * on first use when null, and they are cleared or reloaded after writes. User fee edits follow a
 * two-step order: markUserFee flags entries in memory with setBankNo, then commitUserFees reads
 * bankNo to save or delete them and reloads. Push message counts and read marks go straight to the
 * database.
 */
package cn.net.allario.android.database;

import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.db.dao.FeeAreaDao;
import cn.net.allario.android.db.dao.FeeOrderDao;
import cn.net.allario.android.db.dao.FeeSubDao;
import cn.net.allario.android.db.dao.LoginDao;
import cn.net.allario.android.db.dao.PushMsgDao;
import cn.net.allario.android.db.dao.SysParamDao;
import cn.net.allario.android.db.dao.UserFeesDao;
import cn.net.allario.android.db.dao.UserFeesMd5Dao;
import cn.net.allario.android.fee.model.ContactInfo;
import cn.net.allario.android.fee.model.FeeCategory;
import cn.net.allario.android.fee.model.FeeNote;
import cn.net.allario.android.fee.model.FeeOrder;
import cn.net.allario.android.fee.model.FeeRecord;
import cn.net.allario.android.fee.model.FeeSub;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.fee.model.MaskedText;
import cn.net.allario.android.result.fee.FeeQueryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作管理器
 */
public final class DbManager {

  /**
   * 单例实例
   */
  public static DbManager instance = null;

  private String logTag = StringUtils.makeLogTag("", getClass());

  /**
   * 数据库连接
   */
  public SQLiteDatabase database;

  /**
   * 缴费交易对象集合
   */
  public List<FeeTarget> userFees;

  /**
   * 地区查询结果
   */
  public List<MaskedText> feeAreas;

  /**
   * 用户账单支付记录
   */
  public List<FeeNote> payRecords;

  /**
   * 持卡人实名认证信息
   */
  public List<ContactInfo> cardReals;

  /**
   * 用户个性设置
   */
  private List<FeeCategory> userSettings;

  /**
   * 缴费子项集合
   */
  private List<FeeSub> feeSubs;

  /**
   * 默认配置的缴费项目名称
   */
  private List<FeeRecord> sysParams;

  /**
   * 初始化后将数据库句柄拿到
   */
  private DbManager() {
    try {
      // If opening fails, the exception is dropped and database stays null, and every DAO built
      // later receives that null handle.
      database = new DbHelper(JftApp.getInstance().getApplicationContext()).getWritableDatabase();
    } catch (Exception ex) {
    }
  }

  /**
   * 单实例数据库管理器
   *
   * @return 数据库管理器
   */
  public static synchronized DbManager getInstance() {
    // Because the method is synchronized, only the first call constructs, so all callers share one
    // instance and one open database.
    if (instance == null) {
      instance = new DbManager();
    }

    return instance;
  }

  private void loadSettings() {
    SysParamDao settingDao = new SysParamDao(database);
    userSettings = settingDao.loadParams();
  }

  /**
   * 从数据库读取缴费分类子项
   */
  public final void loadFeeSubs() {
    FeeSubDao subDao = new FeeSubDao(database);
    feeSubs = subDao.listSubs();
  }

  /**
   * 缴费地区表变更后，清除缓存
   */
  public final void onFeeAreaChanged() {
    // Clears sysParams, the list loadSysParams fills from FeeAreaDao, so the next getSysParam or
    // getSysParams call reloads it.
    sysParams = null;
  }

  /**
   * 缴费子项表变更后，清除缓存
   */
  public final void onFeeSubChanged() {
    // The next getFeeSub or getFeeSubName call reloads the list.
    feeSubs = null;
  }

  /**
   * 从数据库读取默认的缴费项目列表
   */
  public final void loadSysParams() {
    FeeAreaDao sysAreaDao = new FeeAreaDao(database);
    sysParams = sysAreaDao.listAreas();
  }

  /**
   * Fills cardReals from UserFeesMd5Dao; saveCardReal calls it after every save so the list tracks
   * the table.
   */
  public final void loadCardReals() {
    UserFeesMd5Dao cardMd5Dao = new UserFeesMd5Dao(database);
    cardReals = cardMd5Dao.loadFeeMd5s();
  }

  /**
   * Fills feeAreas from LoginDao; getFeeAreas loads it on first use.
   */
  public final void loadFeeAreas() {
    LoginDao logDao = new LoginDao(database);
    feeAreas = logDao.loadLogins();
  }

  public final void loadUserFees() {
    // 初始化加载用户所有的缴费信息
    UserFeesDao userFeeDao = new UserFeesDao(database);
    // Loads only the rows for the currently logged-in id, whatever uid earlier calls used.
    userFees = userFeeDao.loadFees(AccountManager.getInstance().getLoginId());
  }

  public final void saveSetting(int category, String value) {
    boolean found = false;

    if (userSettings == null) {
      loadSettings();
    }

    // Settings are matched by id. The loop does not stop at a match, so every cached entry with
    // that id is updated.
    if (userSettings != null) {
      for (FeeCategory feeCategory : userSettings) {
        if (feeCategory.id == category) {
          found = true;

          // Writes to the database only when the value changed; for example, saving "1" over a
          // cached "1" does nothing.
          if (!feeCategory.name.equals(value)) {
            feeCategory.setName(value);

            SysParamDao settingDao = new SysParamDao(database);
            settingDao.saveParam(category, value);
          }
        }
      }
    }

    // A new setting is cached only if SysParamDao reports that the save succeeded.
    if (!found) {
      SysParamDao settingDao = new SysParamDao(database);
      if (settingDao.saveParam(category, value)) {
        FeeCategory feeCategory = new FeeCategory();
        feeCategory.id = category;
        feeCategory.setName(value);

        userSettings.add(feeCategory);
      }
    }
  }

  public final String getSetting(int category) {
    // Returns null when no cached entry has this id.
    String value = null;

    if (userSettings == null) {
      loadSettings();
    }

    if (userSettings != null) {
      for (FeeCategory feeCategory : userSettings) {
        if (feeCategory.id == category) {
          value = feeCategory.name;
          break;
        }
      }
    }

    return value;
  }

  /**
   * 获取系统参数的缴费名称
   *
   * @param pid   缴费分类的序号
   * @param query 缴费分类的编码
   * @return 转换的缴费名称，没有则返回空串
   */
  public final String getSysParam(int pid, String query) {
    // Returns an empty string, not null, when nothing matches or nothing loads; for example, pid 2
    // with an area code not listed under 2.
    String value = "";

    if (sysParams == null) {
      loadSysParams();
    }

    if (sysParams != null) {
      value = "";

      for (FeeRecord record : sysParams) {
        if (record.feeId == pid && record.areaCode.equals(query)) {
          value = record.areaName;
          break;
        }
      }
    }

    return value;
  }

  /**
   * 按分类获取系统参数
   *
   * @param pid 缴费分类的编码
   * @return 系统参数集合
   */
  public final List<FeeRecord> getSysParams(int pid) {
    // Always a new list, empty when nothing matches and never null; the records in it are the
    // cached objects.
    List<FeeRecord> datSources = new ArrayList<FeeRecord>();

    if (sysParams == null) {
      loadSysParams();
    }

    if (sysParams != null) {
      for (FeeRecord record : sysParams) {
        if (record.feeId == pid) {
          datSources.add(record);
        }
      }
    }

    return datSources;
  }

  /**
   * 由分类和编码获取交费子项
   *
   * @param feeKind   缴费分类
   * @param feeSubIdx 缴费子项序号
   * @return 交费子项实例，如果没有则返回null
   */
  public final FeeSub getFeeSub(int feeKind, int feeSubIdx) {
    FeeSub feeSub = null;

    if (feeSubs == null) {
      loadFeeSubs();
    }

    if (feeSubs != null) {
      for (FeeSub sub : feeSubs) {
        // The first match wins if several subs share feeId and serial.
        if (sub.feeId == feeKind && sub.serial == feeSubIdx) {
          feeSub = sub;
          break;
        }
      }
    }

    return feeSub;
  }

  /**
   * 由缴费分类和子项编码获取交费子项名称
   *
   * @param feeKind    缴费分类
   * @param feeSubCode 缴费子项编码
   * @return 交费子项名称，如果没有则返回null
   */
  public final String getFeeSubName(int feeKind, String feeSubCode) {
    String name = null;

    if (feeSubs == null) {
      loadFeeSubs();
    }

    if (feeSubs != null) {
      for (FeeSub sub : feeSubs) {
        // Looks up by feeSubCode instead of serial; the first match wins.
        if (sub.feeId == feeKind && sub.feeSubCode.equals(feeSubCode)) {
          name = sub.feeSubName;
          break;
        }
      }
    }

    return name;
  }

  /**
   * 加载各地市区域数据集合
   *
   * @param feeKind 缴费分类，-1 表示所有分类大于0的地区
   * @return 地区实例集合
   */
  public final List<MaskedText> getFeeAreas(int feeKind) {
    List<MaskedText> areas = new ArrayList<MaskedText>();

    if (feeAreas == null) {
      loadFeeAreas();
    }

    if (feeAreas != null) {
      for (MaskedText area : feeAreas) {
        // A value of 0 or more matches maskType exactly. -1 takes every area with maskType > 0.
        // Any other negative value, such as -2, returns an empty list.
        if (feeKind >= 0) {
          if (area.maskType == feeKind) {
            areas.add(area);
          }
        } else if (feeKind == -1) {
          if (area.maskType > 0) {
            areas.add(area);
          }
        }
      }
    }

    return areas;
  }

  /**
   * 存储实名认证卡号
   *
   * @param uid     用户ID
   * @param cardMd5 实名认证卡号摘要
   */
  public final void saveCardReal(String uid, String cardMd5) {
    // Each save reloads the whole cardReals list rather than patching it.
    UserFeesMd5Dao md5Dao = new UserFeesMd5Dao(database);
    md5Dao.saveFeeMd5(uid, cardMd5);

    loadCardReals();
  }

  /**
   * 保存单条用户缴费户号
   *
   * @param feeTarget 用户缴费户号对象
   */
  public final void saveUserFee(FeeTarget feeTarget) {
    UserFeesDao feesDao;

    // Only targets with kind above 0 and a non-empty lsh are written; others are ignored silently,
    // and the userFees cache is not touched either way.
    if (feeTarget.kind > 0 && StringUtils.isNotEmpty(feeTarget.lsh)) {
      feesDao = new UserFeesDao(database);
      feesDao.updateFee(feeTarget);
    }
  }

  /**
   * 同步单条交费账号到数据库
   *
   * @param feeTarget 当前账单实例
   */
  public final void syncUserFee(FeeTarget feeTarget) {
    boolean isSaved = false;

    // A null target does nothing.
    if (feeTarget != null) {
      if (userFees != null) {
        for (FeeTarget fee : userFees) {
          // A match by lsh copies name, address and phone, saves and ends the loop. A match only
          // by record also takes the new lsh and is saved, but the loop goes on, so several record
          // matches can each be saved before an lsh match stops it.
          if (fee.matchesLsh(feeTarget)) {
            isSaved = true;

            fee.setUserName(feeTarget.userName);
            fee.setAddr(feeTarget.addr);
            fee.setPhone(feeTarget.phone);

            UserFeesDao feeDao = new UserFeesDao(database);
            feeDao.saveFee(fee);

            break;
          } else if (fee.matchesRecord(feeTarget)) {
            isSaved = true;

            fee.setLsh(feeTarget.lsh);
            fee.setUserName(feeTarget.userName);
            fee.setAddr(feeTarget.addr);
            fee.setPhone(feeTarget.phone);

            UserFeesDao feeDao = new UserFeesDao(database);
            feeDao.saveFee(fee);
          }
        }
      }

      // With no match, the target itself is saved and then appended to the cache, or, with no
      // cache yet, the list is loaded from the database.
      if (!isSaved) {
        UserFeesDao feeDao = new UserFeesDao(database);
        feeDao.saveFee(feeTarget);

        if (userFees != null) {
          userFees.add(feeTarget);
        } else {
          loadUserFees();
        }
      }
    }
  }

  /**
   * 在内存中完成对交费账号的标记处理
   *
   * @param feeTarget 要标记的交费账号实例
   */
  public final void markUserFee(FeeTarget feeTarget) {
    boolean isSaved = false;

    if (userFees == null) {
      loadUserFees();
    }

    if (userFees != null) {
      for (FeeTarget fee : userFees) {
        if (fee.matchesLsh(feeTarget)) {
          isSaved = true;

          // "valid" means unchanged and kept: commitUserFees neither saves nor deletes the entry.
          fee.setBankNo("valid");
          break;
        } else if (fee.matchesRecord(feeTarget)) {
          isSaved = true;

          fee.setLsh(feeTarget.lsh);
          fee.setUserName(feeTarget.userName);
          fee.setAddr(feeTarget.addr);
          fee.inputUserName = feeTarget.inputUserName;
          fee.setPhone(feeTarget.phone);

          // "modify" makes commitUserFees save the entry with the copied fields, including
          // inputUserName, which syncUserFee does not copy.
          fee.setBankNo("modify");
        }
      }
    }

    if (!isSaved) {
      // "add" makes commitUserFees save this new entry.
      feeTarget.setBankNo("add");

      userFees.add(feeTarget);
    }
  }

  /**
   * 将已标记的交费账号提交到数据库，未标记的删除
   */
  public final void commitUserFees() {
    if (userFees != null) {
      UserFeesDao feeDao = new UserFeesDao(database);

      for (FeeTarget fee : userFees) {
        // Worked case: with entries marked "valid", "add" and none, the "add" one is saved, the
        // unmarked one is deleted by its kind, and the "valid" one is left as is.
        if ("add".equals(fee.bankNo) || "modify".equals(fee.bankNo)) {
          feeDao.saveFee(fee);

        } else if (StringUtils.isEmpty(fee.bankNo)) {
          feeDao.deleteFee(fee.kind);
        }
      }
    }

    // Reloads even when userFees was null, so the cache reflects the committed rows.
    loadUserFees();
  }

  /**
   * 批量从数据库删除交费账号
   *
   * @param uid 用户ID
   */
  public final void deleteUserFee(String uid) {
    UserFeesDao feeDao = new UserFeesDao(database);
    feeDao.deleteFeesByUser(uid);

    // The reload is for the logged-in id, not for uid, so deleting another user's rows still
    // leaves the current user's list.
    loadUserFees();
  }

  /**
   * 批量取缴费目标对象
   *
   * @param feeKind 缴费分类
   * @return 缴费目标对象集合
   */
  public final List<FeeQueryResult> getUserFeeOrders(int feeKind) {
    List<FeeQueryResult> lstQueryResult = null;

    // An empty cache is treated like an absent one and reloaded.
    if (userFees == null || userFees.size() == 0) {
      loadUserFees();
    }

    // Returns null only when the list is still null after loading; otherwise it returns a new
    // list, possibly empty.
    if (userFees != null) {
      lstQueryResult = new ArrayList<FeeQueryResult>();

      for (FeeTarget target : userFees) {
        if (target.feeId == feeKind) {
          FeeQueryResult feeQueryResult = new FeeQueryResult(target);
          // Targets whose FeeQueryResult has no product are left out.
          if (feeQueryResult.product != null) {
            lstQueryResult.add(feeQueryResult);
          }
        }
      }
    }

    return lstQueryResult;
  }

  /**
   * 保存缴费交易结果
   *
   * @param payNote 付款交易记录
   */
  public final void saveFeeOrder(FeeOrder payNote) {
    FeeOrderDao orderDao = new FeeOrderDao(database);
    // Goes straight to FeeOrderDao; orders are not cached here.
    orderDao.saveOrder(payNote);
  }

  /**
   * 根据交费状态返回交易账单，
   *
   * @param uid       用户ID
   * @param feeKind   交费分类
   * @param feeStatus 交费状态
   * @return 交费账单集合
   */
  public final List<FeeOrder> queryFeeOrders(String uid, int feeKind, int feeStatus) {
    FeeOrderDao orderDao = new FeeOrderDao(database);
    return orderDao.queryOrders(uid, feeKind, feeStatus);
  }

  /**
   * 按用户ID统计推送消息条数
   *
   * @param uid 用户ID
   * @return 统计条数
   */
  public final int countFeeOrders(String uid) {
    // Counts unread PushMsg rows of uid, of the push device id and public ones, under this ver.
    PushMsgDao pushDao = new PushMsgDao(database);
    return pushDao.countUnread(uid, JftApp.getInstance().getPushId());
  }

  /**
   * 将推送消息标记为已读
   *
   * @param tag 消息标识
   */
  public final void deleteFeeOrder(String tag) {
    PushMsgDao pushDao = new PushMsgDao(database);
    // Push messages are not cached, so no reload follows.
    pushDao.markRead(tag);
  }
}
