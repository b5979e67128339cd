package com.amap.location.support.db;

import java.util.List;

/**
 * 数据库帮助类
 */
public interface IDbHelper {
    /**
     * 无冲突算法
     */
    int CONFLICT_NONE = 0;
    /**
     * sqlite 数据库rollback策略
     */
    int CONFLICT_ROLLBACK = 1;
    /**
     * sqlite 数据库abort策略
     */
    int CONFLICT_ABORT = 2;
    /**
     * sqlite 数据库fail策略
     */
    int CONFLICT_FAIL = 3;
    /**
     * sqlite 数据库ignore策略
     */
    int CONFLICT_IGNORE = 4;
    /**
     * sqlite 数据库replace策略
     */
    int CONFLICT_REPLACE = 5;

    /**
     * 初始化数据库
     *
     * @param dbInitListener 初始化数据库监听
     */
    void initDb(OnInitDbListener dbInitListener);

    /**
     * 开启事务
     */
    void beginTransaction();

    /**
     * 设置事务成功
     */
    void setTransactionSuccessful();

    /**
     * 结束事务
     */
    void endTransaction();

    /**
     * 新建表
     * @param tableName 表名
     */
    void createTable(String tableName);

    /**
     * 删除表
     * @param tableName 表名
     */
    void dropTable(String tableName);

    /**
     * 插入数据
     * @param tableName 表名
     * @param content 插入数据
     */
    long insert(String tableName, AmapContentValues content) throws TableNotExistException;

    /**
     * 插入数据
     * @param table 表名
     * @param nullColumnHack 如果initialValues contentValues是空的，那么这一列将明确设置为空值
     * @param content 插入数据
     * @param conflictAlgorithm 冲突处理策略
     * @return 如果插入成功则返回新插入数据的 id,否则返回-1
     */
    long insertWithOnConflict(String table, String nullColumnHack, AmapContentValues content,
                              int conflictAlgorithm) throws TableNotExistException;

    /**
     * 批量插入数据
     *
     * @param tableName The table to insert the rows into
     * @param cellList  列表数据
     * @param <T>       泛型
     */
    <T> void insert(String tableName, List<T> cellList) throws TableNotExistException;

    /**
     * 更新内容
     * @param tableName 表名
     * @param contentValues 更新内容
     * @param whereClause 更新条件
     * @param whereArgs 更新参数
     * @return 有效行数
     */
    int update(String tableName, AmapContentValues contentValues, String whereClause, String[] whereArgs)
            throws TableNotExistException;

    /**
     * 删除内容
     * @param tableName 表名
     * @param whereClause 删除条件
     * @param whereArgs  删除参数
     * @return 有效行数
     */
    int delete(String tableName, String whereClause, String[] whereArgs) throws TableNotExistException;

    /**
     * 查询内容
     * @param tableName 表名
     * @param projection 查询列
     * @param whereClause 查询条件
     * @param whereArgs 查询参数
     * @param groupBy 分组
     * @param sortOrder 排列顺序
     * @return 游标
     */
    IAmapCursor query(String tableName, String[] projection, String whereClause, String[] whereArgs,
                      String groupBy, String sortOrder) throws TableNotExistException;

    /**
     * 查询内容
     */
    IAmapCursor rawQuery(String tableName, String orderColumn, String[] whereArgs)
            throws TableNotExistException;

    /**
     * 执行SQL
     */
    void execSQL(String sql);

    /**
     * 执行SQL
     */
    void execSQL(String sql, Object[] bindArgs);

    /**
     * 查询数据库中数据总条数
     *
     * @param tableName 表名
     * @return The number of rows in the table
     */
    long getTotalCount(String tableName) throws TableNotExistException;

    /**
     * 关闭数据库
     */
    void close();
}
