/* Part of the host stand-in (stubs/): a multipart/form-data request parsed into form fields and uploaded files. Not the real host API. */
package webwork.multipart;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class MultiPartRequestWrapper extends HttpServletRequestWrapper
{
    private final Map<String, List<String>> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    /** Parses the multipart body; each uploaded file is saved to a temporary file until {@link #cleanUp()}. */
    public MultiPartRequestWrapper(HttpServletRequest request) throws IOException
    {
        super(request);
        try
        {
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request))
            {
                if (item.isFormField())
                {
                    fields.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>())
                            .add(item.getString(StandardCharsets.UTF_8.name()));
                }
                else if (item.getName() != null && !item.getName().isEmpty())
                {
                    File file = File.createTempFile("upload", ".tmp");
                    item.write(file);
                    files.put(item.getFieldName(), file);
                }
                item.delete();
            }
        }
        catch (FileUploadException e)
        {
            throw new IOException("Cannot read the multipart request: " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new IOException("Cannot store an uploaded file: " + e.getMessage(), e);
        }
    }

    public static boolean isMultiPart(HttpServletRequest request)
    {
        return ServletFileUpload.isMultipartContent(request);
    }

    /** The uploaded file of the given form field, or null when no file was chosen. */
    public File getFile(String fieldName)
    {
        return files.get(fieldName);
    }

    /** Deletes the temporary files of the uploads. */
    public void cleanUp()
    {
        for (File file : files.values())
        {
            file.delete();
        }
    }

    /** The values of the form field, or of the URL parameter when the form has no field of that name. */
    @Override
    public String[] getParameterValues(String name)
    {
        List<String> values = fields.get(name);
        return values == null ? super.getParameterValues(name) : values.toArray(new String[0]);
    }
}
