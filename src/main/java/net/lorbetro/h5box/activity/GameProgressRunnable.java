/*
 * Animates the loading bar one step per tick, reposting itself every 10 ms until the bar reaches
 * owner.progressValue. progressMode tracks the phases: 1 page loading, 2 page done, 3 game
 * loading, 4 all done. When the bar hits 100 in mode 1 and a game total (maxProgress above -1) is
 * known, the bar restarts from 0 toward maxProgress. Otherwise the bar is hidden and the mode
 * moves on to the next done state.
 */
package net.lorbetro.h5box.activity;

import net.lorbetro.h5box.util.Logger;

class GameProgressRunnable implements Runnable {
	final GameActivity owner;
	
	GameProgressRunnable(GameActivity activity){
		owner = activity;
	}
	
	@Override
	public void run() {
		Logger.info("result", "loadingState: " + owner.progressMode + " progress: " + owner.progressBar.getProgress());
		if(owner.progressBar.getProgress() < owner.progressValue){
			owner.progressBar.setProgress(owner.progressBar.getProgress() + 1);
			// Removing before reposting keeps one pending tick even when several callers post this
			// runnable.
			owner.progressLayout.removeCallbacks(owner.progressRunnable);
			owner.progressLayout.postDelayed(owner.progressRunnable, 10);
		}
			
		// With progressValue 100 the bar steps 98, 99, 100, and this block then chooses the next
		// phase.
		if(owner.progressBar.getProgress() >= 100){
			//页面刚加载完成，接着加载游戏
			if(owner.progressMode == 1 && owner.maxProgress > -1){
				owner.progressValue = owner.maxProgress;
				owner.progressBar.setProgress(0);
				owner.loadingHint.setText("正在加载游戏");
				owner.progressMode = 3;
				owner.progressLayout.removeCallbacks(owner.progressRunnable);
				owner.progressLayout.post(owner.progressRunnable);
			
			//页面已加载完成，重新显示游戏加载进度
			}else if(owner.progressMode == 2 && owner.maxProgress > -1){
				owner.progressBar.setProgress(0);
				owner.loadingHint.setText("正在加载游戏");
				owner.showProgress();
				owner.progressMode = 3;
			}
			//加载已完成
			else{ 
				owner.hideProgress();
				if(owner.progressMode == 1)
					owner.progressMode = 2;
				else if(owner.progressMode == 3)
					owner.progressMode = 4;
				owner.progressLayout.removeCallbacks(owner.progressRunnable);
			}
		}
	}
}
