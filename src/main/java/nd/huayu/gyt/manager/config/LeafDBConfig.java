/*
 * Registers a DBConfig bean whose isDebug always returns true.
 */
package nd.huayu.gyt.manager.config;

import nd.huayu.leaf.db.DBConfig;

import org.springframework.stereotype.Component;

@Component
class LeafDBConfig implements DBConfig{
    @Override
    public boolean isDebug() {
        return true;
    }
}
