// Asks the page what a back press should do. The page's InvApp.onBack may answer "handled" (it
// dealt with the press) or "top" (the app should close); any other answer, or no handler, leaves
// the press to the app's own back handling.
(() => {
  const onBack = window.InvApp && window.InvApp.onBack;
  return typeof onBack === 'function' ? String(onBack()) : 'app';
})();
