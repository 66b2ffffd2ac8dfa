/*
 * Holds a fixed description of a tablespace's storage settings: free space, extent sizing, growth
 * percentage, and the auto-extend and default flags. Objects are made only through the nested
 * Builder, since the constructor is package-private; build() hands the builder to that
 * constructor, which copies each field. The copy method goes the other way, turning an existing
 * Tablespace into a filled Builder so one setting can be changed and a new object built. Unset
 * builder values stay at zero, false or null.
 */
package com.telletix.dpa.database.oracle.serverinfo.domain;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Tablespace {

    /**
     * Annotated not-null, but the builder does not check it; equals calls name.equals directly, so
     * a Tablespace needs a name set before it is compared.
     */
    @NotNull
    private final String name;
    /**
     * Boxed Long so a missing value can be held as null, unlike the other sizes, which default to
     * 0.
     */
    @Nullable
    private final Long freeSpaceInMb;
    private final long initialExtentSizeInBytes;
    private final long minimumExtents;
    private final long nextExtentSizeInBytes;
    private final float percentIncrease;
    private final boolean autoExtensible;
    private final boolean defaultTablespace;

    /**
     * Package-private: code outside this package must go through Builder.build().
     */
    Tablespace(Builder builder) {
        this.name = builder.name;
        this.freeSpaceInMb = builder.freeSpaceInMb;
        this.initialExtentSizeInBytes = builder.initialExtentSizeInBytes;
        this.minimumExtents = builder.minimumExtents;
        this.nextExtentSizeInBytes = builder.nextExtentSizeInBytes;
        this.percentIncrease = builder.percentIncrease;
        this.autoExtensible = builder.autoExtensible;
        this.defaultTablespace = builder.defaultTablespace;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public Long getFreeSpaceInMb() {
        return freeSpaceInMb;
    }

    public long getInitialExtentSizeInBytes() {
        return initialExtentSizeInBytes;
    }

    public long getMinimumExtents() {
        return minimumExtents;
    }

    public long getNextExtentSizeInBytes() {
        return nextExtentSizeInBytes;
    }

    public float getPercentIncrease() {
        return percentIncrease;
    }

    public boolean isAutoExtensible() {
        return autoExtensible;
    }

    public boolean isDefaultTablespace() {
        return defaultTablespace;
    }

    /**
     * Instance method that reads only its argument, so any Tablespace can be used as the receiver.
     * It returns a fresh Builder holding all eight fields of tablespace; for example
     * t.copy(t).withAutoExtensible(true).build() yields a copy of t differing only in that flag.
     */
    public Builder copy(Tablespace tablespace) {
        return new Builder()
                .withName(tablespace.name)
                .withFreeSpaceInMb(tablespace.freeSpaceInMb)
                .withInitialExtentSizeInBytes(tablespace.initialExtentSizeInBytes)
                .withMinimumExtents(tablespace.minimumExtents)
                .withNextExtentSizeInBytes(tablespace.nextExtentSizeInBytes)
                .withPercentIncrease(tablespace.percentIncrease)
                .withAutoExtensible(tablespace.autoExtensible)
                .isDefaultTablespace(tablespace.defaultTablespace);
    }

    @Override
    public String toString() {
        return "Tablespace{" +
                "name='" + name + '\'' +
                ", freeSpaceInMb=" + freeSpaceInMb +
                ", initialExtentSizeInBytes=" + initialExtentSizeInBytes +
                ", minimumExtents=" + minimumExtents +
                ", nextExtentSizeInBytes=" + nextExtentSizeInBytes +
                ", percentIncrease=" + percentIncrease +
                ", autoExtensible=" + autoExtensible +
                ", defaultTablespace=" + defaultTablespace +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tablespace that = (Tablespace) o;
        // percentIncrease is compared with Float.compare rather than ==, so NaN equals NaN and 0.0
        // differs from -0.0, matching the Float hash that Objects.hash uses below; freeSpaceInMb
        // goes through Objects.equals because it may be null.
        return initialExtentSizeInBytes == that.initialExtentSizeInBytes &&
                minimumExtents == that.minimumExtents &&
                nextExtentSizeInBytes == that.nextExtentSizeInBytes &&
                Float.compare(that.percentIncrease, percentIncrease) == 0 &&
                autoExtensible == that.autoExtensible &&
                defaultTablespace == that.defaultTablespace &&
                name.equals(that.name) &&
                Objects.equals(freeSpaceInMb, that.freeSpaceInMb);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, freeSpaceInMb, initialExtentSizeInBytes, minimumExtents, nextExtentSizeInBytes, percentIncrease, autoExtensible, defaultTablespace);
    }

    /**
     * Each setter stores its value and returns this; build() may be called more than once, each
     * time producing a separate Tablespace.
     */
    public static class Builder {

        private String name;
        private Long freeSpaceInMb;
        private long initialExtentSizeInBytes;
        private long minimumExtents;
        private long nextExtentSizeInBytes;
        private float percentIncrease;
        private boolean autoExtensible;
        private boolean defaultTablespace;

        public Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withFreeSpaceInMb(Long freeSpaceInMb) {
            this.freeSpaceInMb = freeSpaceInMb;
            return this;
        }

        public Builder withInitialExtentSizeInBytes(long initialExtentSizeInBytes) {
            this.initialExtentSizeInBytes = initialExtentSizeInBytes;
            return this;
        }

        public Builder withMinimumExtents(long minimumExtents) {
            this.minimumExtents = minimumExtents;
            return this;
        }

        public Builder withNextExtentSizeInBytes(long nextExtentSizeInBytes) {
            this.nextExtentSizeInBytes = nextExtentSizeInBytes;
            return this;
        }

        public Builder withPercentIncrease(float percentIncrease) {
            this.percentIncrease = percentIncrease;
            return this;
        }

        public Builder withAutoExtensible(boolean autoExtensible) {
            this.autoExtensible = autoExtensible;
            return this;
        }

        /**
         * Named like a getter, but it is a setter that returns the builder for chaining.
         */
        public Builder isDefaultTablespace(boolean defaultTablespace) {
            this.defaultTablespace = defaultTablespace;
            return this;
        }

        public Tablespace build() {
            return new Tablespace(this);
        }
    }
}
