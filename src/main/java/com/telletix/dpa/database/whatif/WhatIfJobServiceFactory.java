/*
 * Finds the stored type of a database by its id, then gets two beans from the Spring bean factory
 * whose names start with that type. The first is a DAO created with the database id, key generator
 * and parameter service. The second is a service created with that DAO and the transaction
 * manager. setBeanFactory must have run before getWhatIfJobService is called, and the inherited
 * JdbcDaoSupport needs a data source for the lookup.
 */
package com.telletix.dpa.database.whatif;

import com.telletix.dpa.database.domain.enums.DatabaseType;
import com.zaltadex.ignite.common.parameters.service.ParameterService;
import com.zaltadex.iwc.core.dao.KeyGeneratorDao;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Creates the what-if job service of a registered database: the prototype beans {@code <type key>WhatIfJobDao}
 * (database id, key generator, parameter service) and {@code <type key>WhatIfJobService} (that DAO, the repository
 * transaction manager) of the database's type.
 */
public class WhatIfJobServiceFactory extends JdbcDaoSupport implements BeanFactoryAware {

    /**
     * Spring's queryForObject throws EmptyResultDataAccessException when the id has no row.
     */
    private static final String SELECT_DATABASE_TYPE = "SELECT DBTYPE FROM COND WHERE ID = ?";

    private final KeyGeneratorDao keyGeneratorDao;
    private final ParameterService parameterService;
    private final PlatformTransactionManager transactionManager;
    private BeanFactory beanFactory;

    public WhatIfJobServiceFactory(final KeyGeneratorDao keyGeneratorDao, final ParameterService parameterService,
            final PlatformTransactionManager transactionManager) {
        this.keyGeneratorDao = keyGeneratorDao;
        this.parameterService = parameterService;
        this.transactionManager = transactionManager;
    }

    @Override
    public void setBeanFactory(final BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public WhatIfJobService getWhatIfJobService(final int databaseId) {
        // valueOf throws IllegalArgumentException unless the stored text names a DatabaseType
        // constant; the constant's toString() text becomes the bean-name prefix.
        final String type = DatabaseType.valueOf(getJdbcTemplate().queryForObject(SELECT_DATABASE_TYPE, String.class,
                databaseId)).toString();
        // These arguments are passed to the creation of the bean, so each call can give a DAO
        // bound to this database id.
        final Object dao = beanFactory.getBean(type + "WhatIfJobDao", databaseId, keyGeneratorDao, parameterService);
        // A bean of another type under this name makes the cast throw ClassCastException.
        return (WhatIfJobService) beanFactory.getBean(type + "WhatIfJobService", dao, transactionManager);
    }
}
