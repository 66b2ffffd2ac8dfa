/*
 * Loads alert templates by unmarshalling a classpath XML resource with JAXB. Read or parse
 * failures are logged and answered with an empty template list instead of an exception.
 */
package com.telletix.dpa.alert.template.deserialization;

import com.telletix.dpa.alert.template.domain.AlertTemplates;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link AlertTemplateDeserializer} that deserializes alert templates from an xml resource file.
 */
public class XmlDeserializer implements AlertTemplateDeserializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(XmlDeserializer.class);

    /**
     * The leading slash makes getResourceAsStream resolve this path from the classpath root, not
     * relative to this class's package.
     */
    private static final String XML_FILE = "/resources/alerts/templates/AlertTemplates.xml";


    @Override
    @NotNull
    public AlertTemplates deserialize() {
        try (InputStream in = XmlDeserializer.class.getResourceAsStream(XML_FILE)) {
            Unmarshaller unmarshaller = JAXBContext.newInstance(AlertTemplates.class).createUnmarshaller();
            return (AlertTemplates) unmarshaller.unmarshal(in);
        } catch (IOException e) {
            LOGGER.error("IO Exception has occurred while loading alert templates from file: {}", XML_FILE, e);
        } catch (JAXBException e) {
            LOGGER.error("Cannot parse alerts file: {}", XML_FILE, e);
        }
        // This is reached only after a logged failure. The empty list keeps the @NotNull contract,
        // so callers see no templates instead of an error.
        return new AlertTemplates(List.of());
    }

}
