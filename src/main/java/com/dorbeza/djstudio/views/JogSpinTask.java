/*
 * Slides a jog disc back into place while the deck counts as not loaded, then marks it loaded.
 * onPreExecute clears the loaded flags, doInBackground publishes a shrinking offset that
 * onProgressUpdate writes into discTopOffset, and onPostExecute sets the flags again and may start
 * a scratch.
 */
package com.dorbeza.djstudio.views;

import android.os.AsyncTask;

import com.dorbeza.djstudio.utils.PrefConstants;

final class JogSpinTask extends AsyncTask<Integer, Integer, String> {
	final JogView view;
	
	JogSpinTask(JogView view)
	{
		this.view = view;
	}
	
	@Override
    protected final void onPostExecute(String result)
    {
    	// Marks this deck as loaded, and starts a scratch if that deck is playing.
    	view.deckLoaded = true;
    	view.discSliding = false;
    	if(view.model != null) {
    		// Deck number 1 pairs with deck1Playing and 2 with deck2Playing; any other number
    		// neither scratches nor sets a loaded flag.
    		if(view.model.deck1Playing && view.deckNumber == 1 || view.model.deck2Playing && view.deckNumber == 2)
    			view.startScratch();
    		if(view.deckNumber == 1)    		    
    			view.model.loaded1 = true;
    		else if(view.deckNumber == 2)
    			view.model.loaded2 = true;
    	}
    	super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute()
    {
    	if(view.model != null) {
    		if(view.deckNumber == 1)    
    			view.model.loaded1 = false;
    		else if(view.deckNumber == 2)
    			view.model.loaded2 = false;
    	}
    	view.deckLoaded = false;
    	view.discSliding = false;
    	super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Integer... values)
    {
    	view.discSliding = true;
    	view.discTopOffset = values[0].intValue();
    }
    
    @Override
    protected final String doInBackground(Integer... args)
    {
        // offset is positive, count down (damping)
        if(args[0].intValue() > 0) {
			// A start offset of zero or below skips the animation and returns at once.
			int offset = 0;
        	final long timestamp = System.currentTimeMillis();
        	// The offset grows linearly with elapsed time, reaching the start value after
        	// INTERVAL_MS; for example, start 200 at a quarter of the interval publishes 150.
        	while(offset < Math.abs(args[0])) {
				publishProgress(new Integer[] { new Integer(args[0] - offset) });
				offset = (int) (args[0] * (((System.currentTimeMillis() - timestamp) * 1f / PrefConstants.INTERVAL_MS)));
			}
			publishProgress(new Integer[] { new Integer(0) });
        }
        
        return null;
    }
}
