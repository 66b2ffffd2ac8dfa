/*
 * Holds the parts of an X.500 distinguished name: six named fields plus an ordered list of any
 * other attributes. Instances are built only through Builder or fromName, and the fields never
 * change afterwards. fromName parses an LDAP-style string into a Builder. toString turns the
 * fields back into a comma-separated string, so a name can round-trip through text. equals and
 * hashCode compare every field, including the extra attributes in their order.
 */
package com.zaltadex.ignite.keys.certificates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class DistinguishedName {

    private final String commonName;
    private final String organizationUnit;
    private final String organization;
    private final String localityName;
    private final String stateName;
    private final String country;
    /**
     * Keeps attributes in the order they were added, and allows duplicate ids, because the builder
     * appends without checking.
     */
    private final List<DistinguishedNameAttribute> additionalAttributes = new ArrayList<>();

    private DistinguishedName(final Builder builder) {
        this.commonName = builder.commonName;
        this.organizationUnit = builder.organizationUnit;
        this.organization = builder.organization;
        this.localityName = builder.localityName;
        this.stateName = builder.stateName;
        this.country = builder.country;
        // Copies the builder's entries into this instance's own list, so calling
        // setAdditionalAttribute on the builder after build does not change a built name.
        this.additionalAttributes.addAll(builder.additionalAttributes);
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganizationUnit() {
        return organizationUnit;
    }

    public String getOrganization() {
        return organization;
    }

    public String getLocalityName() {
        return localityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountry() {
        return country;
    }


    /**
     * Returns a read-only view, so callers cannot add or remove attributes.
     */
    public List<DistinguishedNameAttribute> getAdditionalAttributes() {
        return Collections.unmodifiableList(this.additionalAttributes);
    }

    /**
     * Matches ids ignoring case, so "email" and "EMAIL" both select an attribute stored as
     * "Email". Builds a fresh list and returns an empty one when nothing matches, including when
     * attributeId is null.
     */
    public List<DistinguishedNameAttribute> getAdditionalAttributes(final String attributeId) {
        final List<DistinguishedNameAttribute> attrList = new ArrayList<>();
        for (final DistinguishedNameAttribute attr : this.additionalAttributes) {
            if (attr.getId().equalsIgnoreCase(attributeId)) {
                attrList.add(attr);
            }
        }
        return Collections.unmodifiableList(attrList);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DistinguishedName that = (DistinguishedName) o;
        // List equality depends on order, so two names with the same extra attributes in a
        // different order are not equal.
        return Objects.equals(commonName, that.commonName) &&
                Objects.equals(organizationUnit, that.organizationUnit) &&
                Objects.equals(organization, that.organization) &&
                Objects.equals(localityName, that.localityName) &&
                Objects.equals(stateName, that.stateName) &&
                Objects.equals(country, that.country) &&
                Objects.equals(additionalAttributes, that.additionalAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commonName, organizationUnit, organization, localityName, stateName, country,
                additionalAttributes);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // CN is always written, even when it is null or blank. For example, a null common name
        // with organization "Acme, Inc" gives "CN=, O=Acme\, Inc".
        sb.append("CN=").append(this.commonName == null ? "" : escapeComma(this.commonName));
        if (hasText(this.organizationUnit)) {
            sb.append(", ").append("OU=").append(escapeComma(this.organizationUnit));
        }
        if (hasText(this.organization)) {
            sb.append(", ").append("O=").append(escapeComma(this.organization));
        }
        if (hasText(this.localityName)) {
            sb.append(", ").append("L=").append(escapeComma(this.localityName));
        }
        if (hasText(this.stateName)) {
            sb.append(", ").append("ST=").append(escapeComma(this.stateName));
        }
        if (hasText(this.country)) {
            sb.append(", ").append("C=").append(escapeComma(this.country));
        }
        // Extra attributes come after the fixed fields, in insertion order, using the id exactly
        // as stored.
        for (final DistinguishedNameAttribute attribute : this.additionalAttributes) {
            sb.append(", ").append(attribute.getId()).append('=').append(escapeComma(attribute.getValue()));
        }
        return sb.toString();
    }

    private String escapeComma(final String value) {
        // Is a regex replace whose replacement text means a literal backslash followed by a comma,
        // so "a,b" becomes "a\,b". Only commas are escaped.
        return value.replaceAll(",", "\\\\,");
    }

    private static boolean hasText(final String value) {
        // Treats whitespace-only strings as empty, so such fields are left out of toString and
        // skipped by fromName.
        return value != null && ! value.trim().isEmpty();
    }

    /**
     * Rejects a null or blank name before parsing. LdapName throws InvalidNameException for
     * malformed syntax. LdapName lists RDNs from the rightmost one, so when a single-valued type
     * such as CN appears twice, the later setter call keeps the leftmost occurrence.
     */
    public static DistinguishedName fromName(final String name) throws InvalidNameException {
        if (name == null || name.trim().isEmpty()) {
            throw new InvalidNameException("Empty name argument");
        }

        final DistinguishedName.Builder builder = new DistinguishedName.Builder();
        final LdapName ldapName = new LdapName(name);

        for (final Rdn rdn : ldapName.getRdns()) {
            final String type = rdn.getType();

            // Skips RDNs with a blank type or a blank value instead of failing, so "CN=,O=Acme"
            // yields only the organization.
            if (!hasText(type) || rdn.getValue() == null || !hasText(rdn.getValue().toString())) {
                continue;
            }

            final String value = rdn.getValue().toString();

            if ("CN".equalsIgnoreCase(type)) {
                builder.setCommonName(value);
            } else if ("OU".equalsIgnoreCase(type)) {
                builder.setOrganizationUnit(value);
            } else if ("O".equalsIgnoreCase(type)) {
                builder.setOrganization(value);
            } else if ("L".equalsIgnoreCase(type)) {
                builder.setLocalityName(value);
            } else if ("S".equalsIgnoreCase(type) || "ST".equalsIgnoreCase(type)) {
                builder.setStateName(value);
            } else if ("C".equalsIgnoreCase(type)) {
                builder.setCountry(value);
            } else {
                // Any unrecognised type is kept with its original spelling as an additional
                // attribute.
                builder.setAdditionalAttribute(type, value);
            }
        }

        return builder.build();
    }

    /**
     * Mutable, chainable builder. Each setter overwrites its field, while setAdditionalAttribute
     * appends. build can be called more than once, and each result gets its own copy of the
     * attribute list.
     */
    public static class Builder {
        private String commonName;
        private String organizationUnit;
        private String organization;
        private String localityName;
        private String stateName;
        private String country;
        private final List<DistinguishedNameAttribute> additionalAttributes = new ArrayList<>();

        public Builder setCommonName(final String cn) {
            this.commonName = cn;
            return this;
        }

        public Builder setOrganizationUnit(final String ou) {
            this.organizationUnit = ou;
            return this;
        }

        public Builder setOrganization(final String o) {
            this.organization = o;
            return this;
        }

        public Builder setLocalityName(final String l) {
            this.localityName = l;
            return this;
        }

        public Builder setStateName(final String st) {
            this.stateName = st;
            return this;
        }

        public Builder setCountry(final String c) {
            this.country = c;
            return this;
        }

        public Builder setAdditionalAttribute(final String attributeId, final String attributeValue) {
            this.additionalAttributes.add(new DistinguishedNameAttribute(attributeId, attributeValue));
            return this;
        }

        public DistinguishedName build() {
            return new DistinguishedName(this);
        }
    }
}
