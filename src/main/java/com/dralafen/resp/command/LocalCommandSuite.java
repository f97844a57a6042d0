package com.dralafen.resp.command;

import com.github.tonivade.resp.command.CommandSuite;
import com.github.tonivade.resp.command.CommandWrapperFactory;

public class LocalCommandSuite extends CommandSuite {
  
  
  public LocalCommandSuite() {
    super();
    // Adds EXPIRE on top of the default commands, as the wrapper-factory constructor does.
    addCommand("EXPIRE", new ExpireCommand());
  }

  public LocalCommandSuite(CommandWrapperFactory wrapperFactory) {
    super(wrapperFactory);
    addCommand("EXPIRE", new ExpireCommand());
  }
}
