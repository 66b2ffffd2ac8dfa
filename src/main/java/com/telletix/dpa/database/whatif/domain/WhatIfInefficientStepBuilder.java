/*
 * Mutable fluent builder for WhatIfInefficientStep: each setter stores one field and returns this,
 * so calls chain, and build() hands the collected values to the package-private constructor.
 */
package com.telletix.dpa.database.whatif.domain;

public class WhatIfInefficientStepBuilder {
    private WhatIfRecommendationSource source;
    private String filterPredicate;
    private String accessPredicate;
    private String objectDatabase;
    private String objectSchema;
    private String objectName;

    public WhatIfInefficientStepBuilder setSource(final WhatIfRecommendationSource source) {
        this.source = source;
        return this;
    }

    public WhatIfInefficientStepBuilder setFilterPredicate(final String filterPredicate) {
        this.filterPredicate = filterPredicate;
        return this;
    }

    public WhatIfInefficientStepBuilder setAccessPredicate(final String accessPredicate) {
        this.accessPredicate = accessPredicate;
        return this;
    }

    public WhatIfInefficientStepBuilder setObjectDatabase(final String objectDatabase) {
        this.objectDatabase = objectDatabase;
        return this;
    }

    public WhatIfInefficientStepBuilder setObjectSchema(final String objectSchema) {
        this.objectSchema = objectSchema;
        return this;
    }

    public WhatIfInefficientStepBuilder setObjectName(final String objectName) {
        this.objectName = objectName;
        return this;
    }

    /**
     * Any field never set is passed as null. The builder can be reused, and each call makes a new
     * step from the values set so far.
     */
    public WhatIfInefficientStep build() {
        return new WhatIfInefficientStep(source, filterPredicate, accessPredicate, objectDatabase, objectSchema, objectName);
    }
}
