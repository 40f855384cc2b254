/*
 * Supplies Jackson serializers and deserializers that write Joda LocalDate and LocalDateTime
 * values as plain JSON strings and read them back with the same two patterns. Each serializer
 * prints through a shared static formatter. Each deserializer reads the current value as a tree
 * node, takes its text and parses it with the matching formatter. A value written by one class
 * reads back through its partner only because both use the same pattern, so changing a pattern on
 * one side alone breaks the round trip.
 */
package com.tormero.babytracker.ui.settings.backup.helpers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateTimeJsonSupport {
    public static final DateTimeJsonSupport INSTANCE = new DateTimeJsonSupport();
    /**
     * Joda formatters are immutable, so these static instances can be shared by every serializer
     * and deserializer.
     */
    private static final DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * H is the hour of day 0 to 23 without padding, while minutes and seconds keep two digits:
     * nine hours, five minutes and three seconds prints as 9:05:03, and fourteen hours as
     * 14:05:03.
     */
    private static final DateTimeFormatter LOCAL_DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd H:mm:ss");

    /**
     * The constructor is private, so INSTANCE is the only instance; the nested classes reach the
     * formatters statically.
     */
    private DateTimeJsonSupport() {
    }

    public static final class LocalDateSerializer extends StdSerializer<LocalDate> {
        public LocalDateSerializer(Class<LocalDate> t) {
            super(t);
        }

        /**
         * The no-argument constructor passes a null handled type; Jackson creates such classes
         * reflectively through this constructor.
         */
        public LocalDateSerializer() {
            this(null);
        }

        @Override
        public void serialize(LocalDate dateTime, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            Intrinsics.checkParameterIsNotNull(dateTime, "dateTime");
            Intrinsics.checkParameterIsNotNull(jgen, "jgen");
            Intrinsics.checkParameterIsNotNull(provider, "provider");
            // Writes the value as a JSON string shaped like yyyy-MM-dd, rather than as an object
            // or a number.
            jgen.writeString(LOCAL_DATE_FORMATTER.print(dateTime));
        }
    }

    public static final class LocalDateDeserializer extends StdDeserializer<LocalDate> {
        public LocalDateDeserializer(Class<?> vc) {
            super(vc);
        }

        public LocalDateDeserializer() {
            this(null);
        }

        @Override
        public LocalDate deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            Intrinsics.checkParameterIsNotNull(jp, "jp");
            Intrinsics.checkParameterIsNotNull(ctxt, "ctxt");
            // Reading a tree consumes the whole current value; asText then gives a text node's
            // string, and other nodes their text form.
            JsonNode node = jp.getCodec().readTree(jp);
            String dateString = node.asText();
            // A string that does not fit the pattern makes Joda throw IllegalArgumentException,
            // which propagates out of deserialize.
            LocalDate date = LOCAL_DATE_FORMATTER.parseLocalDate(dateString);
            Intrinsics.checkExpressionValueIsNotNull(date, "LOCAL_DATE_FORMATTER.parseLocalDate(dateString)");
            return date;
        }
    }

    public static final class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {
        public LocalDateTimeSerializer(Class<LocalDateTime> t) {
            super(t);
        }

        public LocalDateTimeSerializer() {
            this(null);
        }

        @Override
        public void serialize(LocalDateTime dateTime, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            Intrinsics.checkParameterIsNotNull(dateTime, "dateTime");
            Intrinsics.checkParameterIsNotNull(jgen, "jgen");
            Intrinsics.checkParameterIsNotNull(provider, "provider");
            jgen.writeString(LOCAL_DATE_TIME_FORMATTER.print(dateTime));
        }
    }

    public static final class LocalDateTimeDeserializer extends StdDeserializer<LocalDateTime> {
        public LocalDateTimeDeserializer(Class<?> vc) {
            super(vc);
        }

        public LocalDateTimeDeserializer() {
            this(null);
        }

        @Override
        public LocalDateTime deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            Intrinsics.checkParameterIsNotNull(jp, "jp");
            Intrinsics.checkParameterIsNotNull(ctxt, "ctxt");
            JsonNode node = jp.getCodec().readTree(jp);
            String dateString = node.asText();
            // Same parse as for dates, but the string must also hold the time part, so a bare date
            // fails here.
            LocalDateTime time = LOCAL_DATE_TIME_FORMATTER.parseLocalDateTime(dateString);
            Intrinsics.checkExpressionValueIsNotNull(time, "LOCAL_DATE_TIME_FORMATTE\u2026LocalDateTime(dateString)");
            return time;
        }
    }
}
