package im.fenqi.qumanfen.model;

public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {
 public DaoSession(){super(null);}
}
