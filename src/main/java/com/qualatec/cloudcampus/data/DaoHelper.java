package com.qualatec.cloudcampus.data;

import java.util.List;

/**
 * BaseDao of the signed-in user's database under the names list caches use.
 */
public class DaoHelper<T, ID> extends BaseDao<T, ID> {

    public DaoHelper(Class<T> entityClass) {
        super(entityClass);
    }

    public List<T> queryAll() {
        return queryForAll();
    }
}
