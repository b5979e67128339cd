/*
 * Raw List that also exposes entries by index, appends ByteString entries, and can copy itself.
 */
package com.welbelio;

import java.util.List;

public interface EntryList extends List {

    /**
     * 取得Entry参数列表
     */
    public Object getEntry(int index);

    /**
     * 添加参数
     */
    public void addEntry(ByteString bs);

    List<?> getEntries();

    EntryList copy();
}
