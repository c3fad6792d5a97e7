package im.fenqi.qumanfen.model;

public class JdEntryListInfo<T> {
}
