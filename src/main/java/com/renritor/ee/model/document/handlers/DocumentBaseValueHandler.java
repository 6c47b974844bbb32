package com.renritor.ee.model.document.handlers;

import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;

/**
 * Base of the document value handlers
 */
public abstract class DocumentBaseValueHandler extends DefaultValueHandler {

}
