package com.ellelia.api.tool;

import com.ellelia.api.ScriptingContext;

import java.io.InputStream;
import java.io.Reader;

/**
 * Input of a custom tool that is read as a stream (for example a file).
 */
public interface IDataInput extends IToolInput
{
  /** What the data is (for example its file name). */
  String getIdentifier();

  /** The MIME type of the data. */
  String getMimeType();

  /** Opens the data as bytes. */
  InputStream getInputStream(ScriptingContext context);

  /** Opens the data as text. */
  Reader getReader(ScriptingContext context);
}
