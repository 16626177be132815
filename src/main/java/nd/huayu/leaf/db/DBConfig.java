package nd.huayu.leaf.db;

/**
 * 数据库访问配置
 */
public interface DBConfig {
	boolean isDebug();
}
