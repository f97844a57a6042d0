package com.dralafen.resp.command;

import com.dralafen.local.guava.service.LocalCacheService;
import com.github.tonivade.resp.annotation.ParamLength;
import com.github.tonivade.resp.command.Request;
import com.github.tonivade.resp.command.RespCommand;
import com.github.tonivade.resp.protocol.RedisToken;

/**
 * EXPIRE nameSpace table key: drops the key from this node's local cache of that nameSpace and
 * table.
 */
@ParamLength(3)
public class ExpireCommand implements RespCommand {

  @Override
  public RedisToken execute(Request request) {
    // An unknown pair gets an empty cache and a missing key is a no-op, so the reply is OK either
    // way.
    LocalCacheService.getCache(request.getParam(0).toString(), request.getParam(1).toString())
        .invalidate(request.getParam(2).toString());
    return RedisToken.responseOk();
  }
}
