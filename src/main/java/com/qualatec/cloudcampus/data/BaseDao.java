/*
 * Generic data access over an ORMLite Dao for one entity type, reading either the shared account
 * database (GlobalDatabaseHelper) or the database of the user logged in at call time
 * (DatabaseHelper). Each public operation first calls getDao, then delegates to the matching
 * ORMLite method. A SQLException becomes a log line plus a default result: -1 for writes that
 * report a row count, null for single lookups, and an empty list for most queries. Only the entity
 * class and the global flag are kept, so a per-user instance follows account switches.
 */
package com.qualatec.cloudcampus.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qualatec.common.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import logging.core.Logger;

//表中数据T，主键值类型为ID

public class BaseDao<T, ID>{

    /**
     * Entity type served by this DAO. When null, getDao returns null and every operation falls
     * back to its default result.
     */
    private Class<T> entityClass;

    /**
     * True selects the single global helper; false, the default of the one-argument constructor,
     * selects the per-user helper resolved on each call.
     */
    private boolean global;
    
    public BaseDao(Class<T> entityClass) {
        this.entityClass = entityClass;
        this.global = false;
    }

    public BaseDao(Class<T> entityClass, boolean isGlobal)  {
        this.entityClass = entityClass;
        this.global = isGlobal;
    }

    /**
     * 得到Dao 提供所有基本增删改查方法
     *
     * @return
     */
    public Dao<T, ID> getDao()  {
        // The DAO is looked up on every call rather than stored, so a per-user BaseDao moves to
        // the new user's database after an account switch. Both helpers cache DAOs by class, so
        // repeat lookups reuse one instance. Any exception, including one from building a helper,
        // is logged and turned into null.
        try{
            if (entityClass != null) {
                if (global) {
                    return (Dao<T, ID>) GlobalDatabaseHelper.getInstance().getDao(entityClass);
                } else {
                    return (Dao<T, ID>) DatabaseHelper.getCurrentHelper().getDao(entityClass);
                }
            } 
        }  catch (Exception e) {
             Logger.e( "getDao失败", e);
        }
        return null;
    }
    
    //-----------------------------------------------------增加--------------------------------------------------

    /**
     * 新增、保存<br/>
     * @param item 要保存的数据
     * @return 保存记录条数
     */
    public int create(T item) {
        try {
            if (this.getDao() != null) {
                return this.getDao().create(item);
            }
        } catch (SQLException e) {
        	Logger.e("create失败", e);
        }
        // -1 means no DAO or a failed insert; a successful ORMLite create returns the number of
        // rows inserted.
        return -1;
    }
    
    /**
     * 批量保存<br/>
     * @param list 要保存的数据列表
     */
    public void createAll(final List<T> list){
        final Dao<T, ID> dao = this.getDao();
        if(dao != null){
            try {
            	// All inserts run inside one ORMLite batch task. The first item that throws stops
            	// the loop, and the exception is only logged, so the caller gets no signal.
            	dao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						for (T item : list) {
		            		dao.create(item);
						}
						return null;
					}
				});
            } catch (Exception e) {
            	Logger.e( "create失败", e);
            }
        }
    }
    
    /**
     * 保存或更新，根据主键是否有值。<br/>
     * 1）当主键有值时，更新数据；<br/>
     * 2）当主键无值时，保存数据；<br/>
     * 
     * @param item 要保存的数据
     */
    public void createOrUpdate(T item) {
        try {
            if (this.getDao() != null) {
                this.getDao().createOrUpdate(item);
            }
        } catch (SQLException e) {
        	Logger.e("saveOrUpdate失败", e);
        }
    }
    
    public void save(T item) {
        createOrUpdate(item);
    }

    /**
     * 批量保存或更新
     * 
     * @param list 需要保存或更新的数据列表
     */
    public void createOrUpdateAll(final List<T> list) {
        final Dao<T, ID> dao = this.getDao();
        if (dao != null) {
        	try {
				// Each item is inserted or updated by its id inside one batch task; as in
				// createAll, the first failure ends the loop and is only logged.
				dao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						for (T item : list) {
		            		dao.createOrUpdate(item);
						}
						return null;
					}
				});
			} catch (Exception e) {
            	Logger.e("saveOrUpdate失败", e);
			}
        }
    }
    
    public void saveAll(List<T> list) {
        createOrUpdateAll(list);
    }

    /**
	 * 判断传入对象是否存在，不存在则创建
	 * 
	 * @param item
	 * @param conditions
	 * @return
	 *
	 */
    public int createIfNotExists(T item, Map<String, Object> conditions) {
    	try {
			// The conditions map pairs column names with values, and queryForFieldValues matches
			// rows where every pair is equal; the insert happens only when nothing matches.
			// Example: conditions {"key" -> "news"} with one stored row whose key is "news"
			// inserts nothing and returns -1.
			if (this.getDao() != null && this.getDao().queryForFieldValues(conditions).size() < 1) {
				return this.getDao().create(item);
			}
		} catch (SQLException e) {
        	Logger.e("createIfNotExists失败", e);
		}
    	// -1 covers three cases: a matching row already exists, there is no DAO, or the SQL
    	// failed.
    	return -1;
    }
    
    //-----------------------------------------------------查--------------------------------------------------


    /**
     * 根据某一字段值等于某一值来查询
     * 
     * @param columnName 字段名
     * @param value 字段值
     * @return
     */
    public List<T> queryForEq(String columnName, Object value) {
        try {
            if (this.getDao() != null) {
                return this.getDao().queryForEq(columnName, value);
            }
        } catch (SQLException e) {
        	Logger.e("queryForEq失败", e);
        }
        // Failures yield an empty list, never null. queryForId instead returns null for both a
        // missing row and a failure.
        return new ArrayList<T>();
    }
    
    /**
     * 根据id查询对应的记录<br/>
     * @param id 要查询的id
     * @return
     */
    public T queryForId(ID id) {
        try {
            if (this.getDao() != null) {
                return this.getDao().queryForId(id);
            }
        } catch (SQLException e) {
        	Logger.e("queryForID失败", e);
        }
        return null;
    }
    
    /**
     * 获取数据条数<br>
     * @return
     */
    public int count() {
        int count = 0;
        try {
            if (this.getDao() != null) {
                // countOf returns a long that is narrowed to int; 0 comes back both for an empty
                // table and for a failure.
                count = (int) this.getDao().countOf();
            }
        } catch (SQLException e) {
        	Logger.e("count失败", e);
        }
        return count;
    }
    
    /**
     * 按字段降序分页查询
     * 
     * @param orderByColumn 排序字段
     * @param startIndex 起始位置
     * @param length 条数
     * @return
     */
    public List<T> queryForPage(String orderByColumn, int startIndex, int length) {
        try {
            if (this.getDao() != null) {
                QueryBuilder<T, ID> queryBuilder = this.getDao().queryBuilder();
                // Sorts descending by the given column, skips startIndex rows and returns up to
                // length rows. Example: startIndex 20 and length 10 give the 21st to 30th rows.
                return queryBuilder.orderBy(orderByColumn, false).limit((long) length)
                        .offset((long) startIndex).query();
            }
        } catch (SQLException e) {
        	Logger.e("queryForPage失败", e);
        }
        return new ArrayList<T>();
    }

    
    /**
     * 删除对应的表记录
     * 
     * @param feeds
     * @return
     */
    public int delete(T feeds) {
        try {
            if (this.getDao() != null) {
                // Deletes by the entity's id; the returned count is 0 when no row has that id.
                return this.getDao().delete(feeds);
            }
        } catch (SQLException e) {
        	Logger.e("delete失败", e);
        }
        return -1;
    }
    
	   /**
     * 删除该表中所有记录
     * 
     * @return
     */
    public int deleteAll() {
        try {
            if (this.getDao() != null) {
                // Loads every row through queryForAll and deletes them as one collection, so the
                // whole table is read into memory first. If that read fails, it yields an empty
                // list.
                return this.getDao().delete(queryForAll());
            }
        } catch (SQLException e) {
        	Logger.e("deleteAll失败", e);
        }
        return -1;
    }

    public int clear() {
        return deleteAll();
    }

    
   
    
    public int update(T item) {
        try {
            if (this.getDao() != null) {
                return this.getDao().update(item);
            }
        } catch (SQLException e) {
        	Logger.e("update失败", e);
        }
        return -1;
    }
    
    public List<T> queryForAll() {
        try {
            if (this.getDao() != null) {
                return this.getDao().queryForAll();
            }
        } catch (SQLException e) {
        	Logger.e("queryForAll失败", e);
        }
        return new ArrayList<T>();
    }
    
   public List<T> queryByOrder(String sortName){
       try {
           if (this.getDao() != null) {
               // Ascending and unpaged, unlike queryForPage, which sorts descending.
               return getDao().queryBuilder().orderBy(sortName, true).query();
           }
       } catch (SQLException e) {
           Logger.e("queryByOrder失败", e);
       }
       return new ArrayList<T>();
   }
   
   /**
    * 获取所有数据<br/>
    */
   public List<T> listAll() throws SQLException{
       // Unlike queryForAll, a SQLException here reaches the caller instead of being logged.
       if(getDao() != null){
           return getDao().queryForAll();
       }
       return new ArrayList<T>();
   }
   
   //取最新数据，通过time降序查询
   public T queryLatest(){
       try {
           if (this.getDao() != null) {
               // Needs a column named "time"; rows sort newest first and only one is fetched.
               // Without that column the query throws, the trace is printed and null is returned.
               List<T> besSenders = this.getDao().queryBuilder().orderBy("time", false)
                       .offset((long) 0).limit((long) 1).query();
               // Null is returned when the table is empty.
               if (StringUtils.isNotEmpty(besSenders)) {
                   return besSenders.get(0);
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return null;
   }
}
