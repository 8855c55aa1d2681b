package com.syverex.pocketconn.common;

import org.restlet.resource.Get;
import org.restlet.resource.Post;

/**
 * Restlet resource. A GET returns retrieve's text, and a POST hands a message to process and
 * returns the reply message.
 */
public interface PConnMsgResource {
    @Get
    public String retrieve();

    @Post
    public PConnMsg process(PConnMsg pm);
}
