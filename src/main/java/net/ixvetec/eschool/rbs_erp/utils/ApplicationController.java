/*
 * Application class whose database setup hook is overridden with an empty body.
 */
package net.ixvetec.eschool.rbs_erp.utils;

public class ApplicationController extends net.ixvetec.eschool.sharedlib.utils.ApplicationController {
    @Override
    public void instantiatesDB() {
    }
}
