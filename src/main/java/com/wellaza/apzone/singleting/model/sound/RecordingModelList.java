/*
 * List response that carries recordings alongside the shared fields of BaseListModel.
 */
package com.wellaza.apzone.singleting.model.sound;

import com.wellaza.apzone.singleting.model.BaseListModel;

import java.util.List;

public class RecordingModelList extends BaseListModel {
    public List<RecordingModel> rmList ;
}
