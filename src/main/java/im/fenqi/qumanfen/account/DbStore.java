package im.fenqi.qumanfen.account;

public class DbStore {
}
