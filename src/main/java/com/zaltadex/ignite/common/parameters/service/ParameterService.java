package com.zaltadex.ignite.common.parameters.service;

/** Parameters of the repository and of each monitored database. */
public interface ParameterService {

    ParameterValue getRepositoryParameterValueByName(String name);

    ParameterValue getDatabaseParameterValueByName(int databaseId, String name);
}
