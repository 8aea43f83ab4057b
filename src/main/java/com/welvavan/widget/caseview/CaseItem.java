/*
 * Holds one step of a guided tour: a target to point at, a tip image resource and a highlight
 * shape. Instances come from the nested Builder, which returns null unless all three parts are
 * set, so callers must check the result before use.
 */
package com.welvavan.widget.caseview;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.welvavan.widget.caseview.highlight.Highlight;
import com.welvavan.widget.caseview.target.RectTarget;
import com.welvavan.widget.caseview.target.Target;
import com.welvavan.widget.caseview.target.ViewTarget;

public class CaseItem {
    private Target target;
    private int imageRes;
    private Highlight highlight;
    
    private CaseItem() {
        
    }
    
    public void setHighlight(Highlight highLight) {
        this.highlight = highLight;
    }
    
    public void setImageRes(int imgRes) {
        this.imageRes = imgRes;
    }
    
    public void setTarget(Target target) {
        this.target = target;
    }
    
    public CaseItem(RectF rectF, int imgRes, boolean isCircle) {
        
    }
    
    public Target getTarget() {
        return target;
    }
    
    public int getImageRes() {
        return imageRes;
    }
    
    public Highlight getHighlight() {
        return highlight;
    }
    
    public static class Builder {
        /**
         * build hands out this very instance, not a copy, so further with-calls on the same
         * Builder change an item that was already built.
         */
        private CaseItem item = new CaseItem();
        
        public Builder withTarget(final View target) {
            item.setTarget(new ViewTarget(target));
            return this;
        }
        
        public Builder withRectTarget(final RectF rectF, Context context) {
            item.setTarget(new RectTarget(rectF, context));
            return this;
        }
        
        public Builder withImageRes(int imgRes) {
            item.setImageRes(imgRes);
            return this;
        }
        
        public Builder withHighlight(final Highlight highLight) {
            item.setHighlight(highLight);
            return this;
        }
        
        public CaseItem build() {
            CaseItem tmp = null;
            // An image resource of 0 counts as missing, just like a null target or highlight; for
            // example, withImageRes(0) makes build return null.
            if (item.getTarget() != null && item.getImageRes() != 0 && item.getHighlight() != null) {
                tmp = item;
            }
            
            return tmp;
        }
    }
}
