package webtool.browsercontroller.communicator.event;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  private Logger()
  {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
