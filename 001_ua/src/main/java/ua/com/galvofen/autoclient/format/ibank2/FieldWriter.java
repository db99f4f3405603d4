/*
 * Writes an object as ibank2 text, one "COLUMN=value" line per Column-annotated public method, in
 * ascending order value. The constructor scans the type once and sorts its descriptors. A bad
 * getter name or a duplicate order makes construction throw.
 */
package ua.com.galvofen.autoclient.format.ibank2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FieldWriter<T> {
    private final List<FieldDescriptor> fields;
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private final Class<T> type;

    public FieldWriter(Class<T> type) {
        this.type = type;
        // getMethods returns public methods only, inherited ones included, so annotated non-public
        // methods are ignored.
        fields = Stream.of(type.getMethods())
                .filter(method -> method.isAnnotationPresent(Column.class))
                .map(FieldDescriptor::new)
                .sorted()
                .collect(Collectors.toList());
    }

    private void writeFields(T src, Writer dst, boolean includeHidden) throws IOException {
        for(FieldDescriptor field : fields) {
            Column columnAnnotation = field.getReadMethod().getAnnotation(Column.class);
            // Hidden columns are skipped unless requested.
            if(!includeHidden && columnAnnotation.hidden()){
                continue;
            }

            dst.write(field.getColumnName());
            dst.write("=");
            Object value;
            try {
                value = field.getReadMethod().invoke(src);
            } catch (InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(String.format("Помилка форматування значення поля %s. %s", field.getColumnName(), e.getMessage()), e);
            }
            // A null value still writes "COLUMN=" with nothing after it, so the line stays
            // present.
            if(value != null){
                if(value instanceof LocalDate ){
                    // Dates are written as day.month.four-digit year. Every other type uses
                    // toString.
                    dst.write(dateFormatter.format((LocalDate) value));
                } else {
                    dst.write(value.toString());
                }
            }
            dst.write("\n");

        }
    }

    public final String format(T src, boolean includeHiddenFields){
        StringWriter dst = new StringWriter();
        try {
            // A fresh writer is built from the same type on every call, so the type's methods are
            // scanned and sorted again each time.
            FieldWriter<T> w = new FieldWriter<>(type);
            w.writeFields(src, dst, includeHiddenFields);
        } catch (IOException e) {
            // StringWriter writes to memory, so this path exists only to satisfy writeFields'
            // checked signature.
            throw new RuntimeException(e);
        }

        return dst.toString();

    }


}
