/*
 * Builds and caches a Jackson ObjectMapper that reads JAXB annotations first and Jackson
 * annotations second, skips unknown JSON properties, rejects duplicate keys, leaves null
 * properties out of its output and pretty-prints. getObjectMapper runs setup only while the mapper
 * field is null and reuses the field afterward. A subclass can override setup to change the
 * configuration.
 */
package com.brirenex.jasperreports.data.jrs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.IOException;

public class JacksonMapper {
    /**
     * The field is public, so a mapper assigned here directly is returned as is and setup never
     * runs for it.
     */
    public ObjectMapper mapper;

    public ObjectMapper getObjectMapper()
    {
        if (mapper == null)
            mapper = setup();

        return mapper;
    }


    protected ObjectMapper setup()
    {
        ObjectMapper m = new ObjectMapper();

        // prefer JAXB annotations
        AnnotationIntrospector primary = new JaxbAnnotationIntrospector(m.getTypeFactory());
        // fall back to Jackson annotations
        AnnotationIntrospector secondary = new JacksonAnnotationIntrospector();

        // When a member carries both kinds of annotation, the JAXB introspector's answer wins and
        // the Jackson one is consulted only for what JAXB leaves undecided.
        m.setAnnotationIntrospector(AnnotationIntrospector.pair(primary, secondary));

        m.getSerializationConfig().with(new StdDateFormat());
        m.getDeserializationConfig().with(new StdDateFormat());

        // skip unknown properties during deserialization
        m.addHandler(new DeserializationProblemHandler()
        {
            @Override
            public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser jp, JsonDeserializer<?> deserializer, Object beanOrClass,
                                                 String propertyName) throws IOException, JsonProcessingException
            {
                // skip the value's content, then allow to proceed
                jp.skipChildren();
                // Returning true marks the unknown property as handled, so deserialization
                // continues with the next field instead of failing.
                return true;
            }
        });

        // ignore null values
        m.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // ignore unknown properties
        m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // With JAXB wrapper annotations, the wrapper element's name becomes the JSON property
        // name.
        m.configure(MapperFeature.USE_WRAPPER_NAME_AS_PROPERTY_NAME, true);
        // The parser fails when one JSON object repeats a field name, instead of keeping the last
        // value.
        m.configure(JsonParser.Feature.STRICT_DUPLICATE_DETECTION, true);
        // Null properties are left out, while null entries inside collections and maps are still
        // written.
        m.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.ALWAYS));

        // pretty-print output
        m.enable(SerializationFeature.INDENT_OUTPUT);

        return m;
    }
}
