/*
 * Builds one Druid connection pool for MySQL from the db section of CfgUtil and shares it with a
 * JdbcTemplate and a transaction manager.
 */
package nd.huayu.gyt.manager.config;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import nd.huayu.gyt.manager.util.CfgUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
class DataBaseConfig {
    @Bean
    DataSource ds(){
        DruidDataSource ds = new DruidDataSource();
        ds.setDriverClassName("com.mysql.jdbc.Driver");
        ds.setUrl(CfgUtil.get("db","url"));
        ds.setUsername(CfgUtil.get("db", "user"));
        ds.setPassword(CfgUtil.get("db","pass"));
        ds.setInitialSize(1);
        ds.setMinIdle(1);
        ds.setMaxActive(5);
        // Idle connections become evictable after 7 × 3600 × 1000 = 25,200,000 ms, i.e. seven
        // hours; the pool keeps between 1 and 5 connections.
        ds.setMinEvictableIdleTimeMillis(7 * 3600 * 1000L);
        return ds;
    }

    @Bean
    JdbcTemplate jt(){
        // In a @Configuration class ds() returns the single pool bean, so JdbcTemplate work joins
        // the managed transactions.
        return new JdbcTemplate(ds());
    }

    @Bean
    PlatformTransactionManager transactionManager(){
        return new DataSourceTransactionManager(ds());
    }
}
